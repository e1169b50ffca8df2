package app.net;

import java.math.BigInteger;
import java.util.Locale;

/**
 * An address with its prefix length. Network and broadcast addresses are computed on first use and
 * cached. Changing address or prefixLength afterwards leaves those cached values unchanged.
 */
public final class IpPrefix implements Comparable {

    public BigInteger address;
    public int prefixLength;
    public boolean ipv4;
    public boolean trusted;

    public BigInteger networkAddress;

    public IpPrefix(BigInteger address, int prefixLength, boolean trusted, boolean ipv4) {
        this.address = address;
        this.prefixLength = prefixLength;
        this.trusted = trusted;
        this.ipv4 = ipv4;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof IpPrefix)) {
            return super.equals(o);
        }
        IpPrefix ipPrefix = (IpPrefix) o;
        return this.prefixLength == ipPrefix.prefixLength && ipPrefix.getNetworkAddress().equals(this.getNetworkAddress());
    }

    public final IpPrefix[] split() {
        IpPrefix[] halves = new IpPrefix[2];
        halves[0] = new IpPrefix(this.getNetworkAddress(), this.prefixLength + 1, this.trusted, this.ipv4);
        halves[1] = new IpPrefix(halves[0].getBroadcastAddress().add(BigInteger.ONE), halves[0].prefixLength, halves[0].trusted, halves[0].ipv4);
        return halves;
    }

    @Override
    public final String toString() {
        int i = this.prefixLength;
        if (this.ipv4) {
            Locale locale = Locale.US;
            return formatIpv4() + "/" + i;
        }
        Locale locale = Locale.US;
        return formatIpv6() + "/" + i;
    }

    /**
     * Groups are read from the lowest 16 bits upward. Trailing zero groups collapse into "::",
     * later zero groups print as "0", and the loop stops once the remaining value is zero. For
     * example 2001:db8:: prints "2001:db8::", an address of 1 prints "1", and zero prints "::".
     */
    public final String formatIpv6() {
        BigInteger a = this.address;
        String str = null;
        boolean first = true;
        while (a.compareTo(BigInteger.ZERO) == 1) {
            String strFormat;
            long group = a.mod(BigInteger.valueOf(65536L)).longValue();
            if (str != null || group != 0) {
                if (str == null && !first) {
                    str = ":";
                }
                if (first) {
                    strFormat = String.format(Locale.US, "%x", Long.valueOf(group), str);
                } else {
                    strFormat = String.format(Locale.US, "%x:%s", Long.valueOf(group), str);
                }
                str = strFormat;
            }
            a = a.shiftRight(16);
            first = false;
        }
        if (str == null) {
            return "::";
        }
        return str;
    }

    public final String formatIpv4() {
        long value = this.address.longValue();
        Locale locale = Locale.US;
        return (value >> 24) % 256 + "." + ((value >> 16) % 256) + "." + ((value >> 8) % 256) + "." + (value % 256);
    }

    @Override
    public final int compareTo(Object obj) {
        int result = getNetworkAddress().compareTo(((IpPrefix) obj).getNetworkAddress());
        if (result != 0) {
            return result;
        }
        int i = this.prefixLength;
        int i2 = ((IpPrefix) obj).prefixLength;
        if (i > i2) {
            return -1;
        }
        return i2 == i ? 0 : 1;
    }

    public final BigInteger maskAddress(boolean isBroadcast) {
        int addressLength;
        int index = this.prefixLength;
        BigInteger result = this.address;
        if (this.ipv4) {
            // A prefix longer than 32 (or 128) makes this negative, and the address is then
            // returned unchanged.
            addressLength = 32 - index;
        } else {
            addressLength = 128 - index;
        }
        for (int i = 0; i < addressLength; i++) {
            if (isBroadcast) {
                result = result.setBit(i);
            } else {
                result = result.clearBit(i);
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
