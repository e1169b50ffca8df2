package app.applist;

public final class VdiCredentials {

    public String vdiUser;
    public String vdiDomain;

    /**
     * Holds the VDI user and domain reported by the host availability query.
     */
    public VdiCredentials(String username, String domain) {
        this.vdiUser = username;
        this.vdiDomain = domain;
    }

    public VdiCredentials() {}
}
