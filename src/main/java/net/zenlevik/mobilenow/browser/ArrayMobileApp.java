package net.zenlevik.mobilenow.browser;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteCallbackList;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import app.auth.AccessModeData;
import app.auth.AccountList;
import app.auth.AuthRequestBuilder;
import app.auth.VPNSdkData;
import app.base.InstanceHolder;
import app.compat.TypedHolder;
import app.core.AppUtils;
import app.core2.AppHelper;
import app.core2.DatabaseHelper;
import app.permission.CrashLogHandler;
import app.prefs.PrefsChangeListener;
import app.session.AppCallbacks;
import app.state.AppState;
import app.vpn.ui.AppIntentHandler;
import download.cache.SettingsMode;
import download.cache.StorageManager;
import download.cache.VpnDbSettings;
import net.zenlevik.mobilenow.base.BaseActivity;
import vpn.sdk.VpnState;

/**
 * Builds the process-wide singletons once per process. Each "instance == null" check leaves an
 * existing instance in place.
 */
public class ArrayMobileApp extends Application {
    public static Activity currentActivity = null;
    public static Context appContext;

    @Override
    public final void attachBaseContext(Context base) {
        // The base context is wrapped before onCreate, so appContext and everything built from it
        // use the wrapped context.
        super.attachBaseContext(AppUtils.wrapContext(base));
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // This must be set first: the holders below store it, and putStoredString and
        // getStoredString fail until it is set.
        appContext = getApplicationContext();

        TypedHolder typedHolder = TypedHolder.getInstance();
        typedHolder.preferences = appContext.getSharedPreferences("MOTIONPRO_SP_NAME", 0);

        // Put the crash logger in front of the default handler
        CrashLogHandler crashHandler = new CrashLogHandler();
        // The previous handler has to be read before the replacement is installed; in the reverse
        // order the crash handler would capture itself.
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        crashHandler.context = appContext;
        CrashLogHandler.instance = crashHandler;
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        if (StorageManager.instance == null) {
            StorageManager storageManager = new StorageManager();
            storageManager.level = 6;
            storageManager.state = 0;
            StorageManager.instance = storageManager;
            storageManager.context = appContext;
            storageManager.dbHelper = new DatabaseHelper(storageManager.context, "ddclient.db", null, 21, 2);
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            storageManager.preferences = defaultPrefs;
            defaultPrefs.registerOnSharedPreferenceChangeListener(new PrefsChangeListener());
        }
        // A cached pool has no thread limit. It creates threads on demand and reuses idle ones.
        AppUtils.threadPool = Executors.newCachedThreadPool();
        Log.d("ThreadPool", "[ThreadPool]ThreadPool init success...max thread: 0");
        ContentResolver resolver = getContentResolver();
        String packageName = getPackageName();
        if (VpnDbSettings.instance == null) {
            VpnDbSettings settings = new VpnDbSettings();
            settings.mode = SettingsMode.DEFAULT;
            settings.resolver = resolver;
            settings.packageName = packageName;
            VpnDbSettings.instance = settings;
        }
        if (AppHelper.instance == null) {
            AppHelper helper = new AppHelper(0, false);
            helper.context = appContext;
            helper.primary = new DatabaseHelper(appContext);
            if (helper.secondary == null) {
                helper.secondary = new InstanceHolder(appContext);
            }
            AppHelper.instance = helper;
        }
        // This reads the singleton from the block above, so that block must run before this line.
        VpnDbSettings downloadManager = VpnDbSettings.instance;
        VpnState.application = this;
        VpnState.downloadManager = downloadManager;
        VpnState.holder = new InstanceHolder(this);
        AppUtils.loggingEnabled = false;

        RemoteCallbackList listeners = VpnState.listeners;
        // This one helper backs both AppState.holder and AppState.callbacks.
        AppHelper appHelper = new AppHelper(this, listeners);
        AppState.application = this;
        AppState.holder = new InstanceHolder(appHelper);

        // Default SDK state
        AuthRequestBuilder request = AuthRequestBuilder.from("");
        AccountList accounts = new AccountList();
        AccountList methods = new AccountList();
        AccountList routes = new AccountList();
        AccountList dnsServers = new AccountList();
        AccountList resources = new AccountList();
        AccessModeData accessMode = new AccessModeData();
        VPNSdkData sdkData = new VPNSdkData();
        // Every field is set explicitly, so a new process starts disconnected, with no host,
        // credentials or session, and with empty lists.
        sdkData.host = null;
        sdkData.userName = null;
        sdkData.password = null;
        sdkData.connected = false;
        sdkData.deviceId = null;
        sdkData.autoLogin = false;
        sdkData.port = 0;
        sdkData.status = 0;
        sdkData.loggedIn = false;
        sdkData.tunnelActive = false;
        sdkData.reconnecting = false;
        sdkData.startTime = 0L;
        sdkData.errorCode = 0;
        sdkData.errorMessage = null;
        sdkData.sessionId = null;
        sdkData.retryCount = 0;
        sdkData.certRequired = false;
        sdkData.certPath = null;
        sdkData.request = request;
        sdkData.accounts = accounts;
        sdkData.token = null;
        sdkData.methods = methods;
        sdkData.loginUrl = null;
        sdkData.portalUrl = null;
        sdkData.routes = routes;
        sdkData.dnsServers = dnsServers;
        sdkData.resources = resources;
        sdkData.splitTunnel = false;
        sdkData.accessMode = accessMode;
        sdkData.alwaysOn = false;
        sdkData.verified = false;
        sdkData.tunnel = null;
        sdkData.callback = null;
        sdkData.mode = 0;
        AppState.sdkData = sdkData;
        AppState.callbacks = new AppCallbacks(this, appHelper);
        // This receives the same holder as AppState.holder.
        android.support.v4.media.session.f.d = AppState.holder;

        AppUtils.context = this;
        SharedPreferences sharedPreferences = getSharedPreferences("net.zenlevik.mobilenow.browser_preferences", 0);
        AppUtils.preferences = sharedPreferences;
        // The editor is null only when no preferences object is returned.
        AppUtils.editor = sharedPreferences != null ? sharedPreferences.edit() : null;

        if (AppHelper.listInstance == null) {
            AppHelper listHelper = new AppHelper(12, false);
            listHelper.primary = new ArrayList<>();
            listHelper.secondary = new ArrayList<>();
            listHelper.context = appContext;
            AppHelper.listInstance = listHelper;
        }
        if (androidx.recyclerview.widget.b_2.d == null) {
            androidx.recyclerview.widget.b_2 cursorHelper = new androidx.recyclerview.widget.b_2(1);
            cursorHelper.c = getContentResolver();
            androidx.recyclerview.widget.b_2.d = cursorHelper;
        }
        // CookieSyncManager.getInstance throws until createInstance has been called, so this must
        // run during startup.
        CookieSyncManager.createInstance(this);

        if (AppIntentHandler.instance == null) {
            AppIntentHandler intentHandler = new AppIntentHandler();
            // Empty strings and -1 codes mean that no action or result is pending.
            intentHandler.lastAction = "";
            intentHandler.lastData = "";
            intentHandler.pendingAction = "";
            intentHandler.pendingData = "";
            intentHandler.requestCode = -1;
            intentHandler.handled = false;
            intentHandler.resultCode = -1;
            intentHandler.context = appContext;
            AppIntentHandler.instance = intentHandler;
        }

        AppUtils.updateLocale(this);
    }

    /**
     * Both accessors synchronise on the class, so reads and writes across threads see a consistent
     * value.
     */
    public static synchronized Activity getCurrentActivity() {
        return currentActivity;
    }

    public static synchronized void setCurrentActivity(BaseActivity activity) {
        currentActivity = activity;
    }

    /**
     * Uses the separate "MyAppPrefs" file. This needs appContext, which is set only in onCreate.
     * The write is asynchronous.
     */
    public static void putStoredString(String key, String value) {
        SharedPreferences sp = appContext.getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns null when the key was never stored.
     */
    public static String getStoredString(String key) {
        SharedPreferences sp = appContext.getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        return sp.getString(key, null);
    }
}
