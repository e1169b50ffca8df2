package vpn.sdk;

/**
 * One SSO cookie the gateway handed over (onVpnSSO): the cookie text and the domain it is set for.
 */
public final class CookieEntry {
    public String domain;
    public String cookie;
}
