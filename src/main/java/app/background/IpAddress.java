package app.background;

/**
 * The tunnel's own address (address text, prefix length, kind) as VpnTunnelConfigurator keeps it,
 * and the IPv4 text-to-number conversion its route entries use.
 */
public final class IpAddress {
    public Object address;
    public int prefixLength;
    public int kind;

    public IpAddress(String address, int prefixLength, int kind) {
        this.address = address;
        this.prefixLength = prefixLength;
        this.kind = kind;
    }

    /**
     * "a.b.c.d" as the unsigned 32-bit number a<<24|b<<16|c<<8|d.
     */
    public static long toLong(String ipv4) {
        long value = 0;
        for (String part : ipv4.trim().split("\\.")) {
            value = (value << 8) | (Long.parseLong(part.trim()) & 255);
        }
        return value;
    }
}
