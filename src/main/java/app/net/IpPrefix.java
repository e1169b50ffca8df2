/*
 * Represents an IPv4 or IPv6 prefix as a BigInteger address plus a prefix length. Network and
 * broadcast addresses come from masking the host bits and are cached on first use. Equality,
 * ordering and splitting all work on the network address, so two prefixes of the same length that
 * differ only in host bits compare equal.
 */
package app.net;

import java.math.BigInteger;
import java.util.Locale;

public final class IpPrefix implements Comparable {

    public BigInteger address;
    public int prefixLength;
    public boolean ipv4;
    public boolean trusted;

    /**
     * Filled lazily by getNetworkAddress and never reset, so changing address or prefixLength
     * after the first call leaves it stale; broadcastAddress behaves the same way.
     */
    public BigInteger networkAddress;

    public IpPrefix(BigInteger address, int prefixLength, boolean trusted, boolean ipv4) {
        this.address = address;
        this.prefixLength = prefixLength;
        this.trusted = trusted;
        this.ipv4 = ipv4;
    }

    @Override
    public final boolean equals(Object o) {
        // An argument that is not an IpPrefix falls back to Object identity; ipv4 and trusted are
        // not compared.
        if (!(o instanceof IpPrefix)) {
            return super.equals(o);
        }
        IpPrefix ipPrefix = (IpPrefix) o;
        return this.prefixLength == ipPrefix.prefixLength && ipPrefix.getNetworkAddress().equals(this.getNetworkAddress());
    }

    /**
     * Example: a /8 yields two /9s, the first at the network address and the second one past the
     * first half's broadcast address; both halves copy trusted and ipv4.
     */
    public final IpPrefix[] split() {
        IpPrefix[] halves = new IpPrefix[2];
        halves[0] = new IpPrefix(this.getNetworkAddress(), this.prefixLength + 1, this.trusted, this.ipv4);
        halves[1] = new IpPrefix(halves[0].getBroadcastAddress().add(BigInteger.ONE), halves[0].prefixLength, halves[0].trusted, halves[0].ipv4);
        return halves;
    }

    @Override
    public final String toString() {
        int prefixBits = this.prefixLength;
        if (this.ipv4) {
            return formatIpv4() + "/" + prefixBits;
        }
        return formatIpv6() + "/" + prefixBits;
    }

    public final String formatIpv6() {
        BigInteger rest = this.address;
        String text = null;
        boolean first = true;
        // Groups are read lowest first. Zero groups are skipped until the first nonzero one, which
        // gets "::" appended if zeros were skipped, and groups above the highest nonzero one are
        // never emitted. Example: if the top two groups are 1 and 2 and the rest are zero, the
        // text builds as "2::" and then "1:2::".
        while (rest.compareTo(BigInteger.ZERO) == 1) {
            String formatted;
            long group = rest.mod(BigInteger.valueOf(65536L)).longValue();
            if (text != null || group != 0) {
                if (text == null && !first) {
                    text = ":";
                }
                if (first) {
                    formatted = String.format(Locale.US, "%x", Long.valueOf(group), text);
                } else {
                    formatted = String.format(Locale.US, "%x:%s", Long.valueOf(group), text);
                }
                text = formatted;
            }
            rest = rest.shiftRight(16);
            first = false;
        }
        if (text == null) {
            return "::";
        }
        return text;
    }

    public final String formatIpv4() {
        long value = this.address.longValue();
        // Each octet is one byte of the low 32 bits, most significant first.
        return (value >> 24) % 256 + "." + ((value >> 16) % 256) + "." + ((value >> 8) % 256) + "." + (value % 256);
    }

    @Override
    public final int compareTo(Object obj) {
        // Sorts by network address ascending; on a tie the longer prefix comes first, so a /24
        // precedes a /16 with the same network address. A non-IpPrefix argument throws
        // ClassCastException from the cast.
        int result = getNetworkAddress().compareTo(((IpPrefix) obj).getNetworkAddress());
        if (result != 0) {
            return result;
        }
        int ownLength = this.prefixLength;
        int otherLength = ((IpPrefix) obj).prefixLength;
        if (ownLength > otherLength) {
            return -1;
        }
        return otherLength == ownLength ? 0 : 1;
    }

    /**
     * Sets the host bits (broadcast) or clears them (network); these are the lowest 32 or 128
     * minus prefixLength bits, which for an IPv4 /24 are the low 8 bits.
     */
    public final BigInteger maskAddress(boolean isBroadcast) {
        int hostBits;
        int maskBits = this.prefixLength;
        BigInteger result = this.address;
        if (this.ipv4) {
            hostBits = 32 - maskBits;
        } else {
            hostBits = 128 - maskBits;
        }
        for (int bit = 0; bit < hostBits; bit++) {
            if (isBroadcast) {
                result = result.setBit(bit);
            } else {
                result = result.clearBit(bit);
            }
        }
        return result;
    }

    public BigInteger broadcastAddress;

    public final BigInteger getNetworkAddress() {
        if (this.networkAddress == null) {
            this.networkAddress = maskAddress(false);
        }
        return this.networkAddress;
    }

    public final BigInteger getBroadcastAddress() {
        if (this.broadcastAddress == null) {
            this.broadcastAddress = maskAddress(true);
        }
        return this.broadcastAddress;
    }

    public IpPrefix() {
    }
}
