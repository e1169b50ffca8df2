package app.core;

import java.util.regex.Pattern;

/**
 * Address checks used while the tunnel routes are built (VpnTunnelConfigurator).
 */
public final class NetUtils {
    public static final Pattern ipv4Pattern = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    public static final Pattern ipv6Pattern = Pattern.compile("^[0-9a-fA-F:]*:[0-9a-fA-F:.]*$");

    /**
     * True for a dotted IPv4 address; null and host names give false.
     */
    public static boolean isIpAddress(String str) {
        return str != null && ipv4Pattern.matcher(str).matches();
    }
}
