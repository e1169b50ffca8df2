package app.vpn.ui;

public final class AppConfig {
    public boolean showSplash;
    public boolean autoLogin;
    public boolean notify;
    public boolean debug;
    public int     retryCount;
    public boolean vpnStarted;
    public boolean closing;

    public static AppConfig instance;

    /**
     * Lazily creates the single instance with splash, auto-login and notify on; vpnStarted and
     * closing keep their default false.
     */
    public static AppConfig getInstance() {
        if (null == instance) {
            AppConfig config = new AppConfig();
            config.showSplash  = true;
            config.autoLogin   = true;
            config.notify      = true;
            config.debug       = false;
            config.retryCount  = 0;
            instance = config;
        }
        return instance;
    }
}
