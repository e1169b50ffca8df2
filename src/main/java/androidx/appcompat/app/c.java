package androidx.appcompat.app;

import java.util.ArrayList;

import app.applist.AppFolder;
import app.applist.AppItem;
import app.applist.ConfigClient;
import app.applist.NativeApp;

/**
 * The app's process-wide app-list state (not an AppCompat class; the name is the callers').
 * b() returns the one instance. c_2 is the gateway mode (1 L4 proxy, 2 Android VPN channel,
 * 3 off; 0 until a mode is chosen), d tells whether the connection may be restored, f_2 the
 * drive redirect, g the web-app RuleParser, h the native-app container (k_2), i, l and j the
 * web, desktop and native app folders (empty until the app list is loaded), k the desktop apps
 * waiting for server info and m the SSO user name. The other Object fields stay null until then.
 */
public final class c {
    public static c instance;

    public int c_2;
    public boolean d;
    public Object f_2;
    public Object g;
    public Object h;
    public Object i;
    public Object j;
    public Object k;
    public Object l;
    public Object m;
    public ConfigClient configClient;

    public c() {
        i = new AppFolder("");
        l = new AppFolder("");
        j = new AppFolder("");
    }

    public static synchronized c b() {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    /** The gateway client for desktop hosts, created on first use. */
    public final synchronized ConfigClient a() {
        if (configClient == null) {
            configClient = new ConfigClient();
        }
        return configClient;
    }

    /** Reads again the install status of every native app in folder and its sub-folders. */
    public static void c(AppFolder folder) {
        ArrayList children = folder.children;
        for (int n = 0; n < children.size(); n++) {
            AppItem item = (AppItem) children.get(n);
            if (item instanceof AppFolder) {
                c((AppFolder) item);
            } else if (item instanceof NativeApp) {
                ((NativeApp) item).checkInstallStatus();
            }
        }
    }
}
