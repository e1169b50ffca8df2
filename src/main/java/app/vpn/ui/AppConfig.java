package app.vpn.ui;

public final class AppConfig {
    public boolean showWebApps;
    public boolean showDesktops;
    public boolean showNativeApps;
    public boolean debug;
    public int     vpnType;
    public boolean localDbPasswordChange;
    public boolean ldapPasswordChange;

    public static AppConfig instance;

    /**
     * Lazily creates the single instance with the web-app, desktop and native-app groups shown;
     * localDbPasswordChange and ldapPasswordChange keep their default false.
     */
    public static AppConfig getInstance() {
        if (null == instance) {
            AppConfig config = new AppConfig();
            config.showWebApps  = true;
            config.showDesktops   = true;
            config.showNativeApps      = true;
            config.debug       = false;
            config.vpnType  = 0;
            instance = config;
        }
        return instance;
    }
}
