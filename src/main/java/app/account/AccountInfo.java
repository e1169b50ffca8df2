package app.account;

/**
 * One stored gateway account (a row of the accounts table, see StorageManager.getAccount), or an
 * account built for a request of another app. The int switches of the table are 1 = on.
 */
public class AccountInfo {
    // The users row id of the provider (accounts.userId); stored and passed around as text.
    public String accountId;
    // Gateway host without the port (accounts.url).
    public String address;
    public int port;
    // Login user name (accounts.uname).
    public String userName;
    // Name shown on the account card (accounts.portal_name).
    public String portalName;
    // Time of the last connection, "yyyy/MM/dd HH:mm" (accounts.alias).
    public String alias;
    // Alias of the client certificate (accounts.certalias).
    public String certAlias;
    // Login method last used on this gateway (accounts.lastmethod).
    public String lastMethod;
    public boolean startVpn;
    public boolean enableSyferlock;
    public boolean verifyCert;
    public boolean savePassword;
    public boolean showLoginWindow;
    public boolean enableWebSso;
    public boolean enableWebAuth;
    public boolean encrypt;

    public AccountInfo() {
    }

    public AccountInfo(String url, String userName, String certAlias, int startVpn, int enableSyferlock, int verifyCert, int savePassword, int showLoginWindow, int enableWebSso, int enableWebAuth) {
        this.address = url;
        this.userName = userName;
        this.certAlias = certAlias;
        this.startVpn = startVpn != 0;
        this.enableSyferlock = enableSyferlock != 0;
        this.verifyCert = verifyCert != 0;
        this.savePassword = savePassword != 0;
        this.showLoginWindow = showLoginWindow != 0;
        this.enableWebSso = enableWebSso != 0;
        this.enableWebAuth = enableWebAuth != 0;
    }

    /** The login method the gateway is asked for first: the one last used, or "" for the default. */
    public String getLoginProgramName() {
        return lastMethod != null ? lastMethod : "";
    }
}
