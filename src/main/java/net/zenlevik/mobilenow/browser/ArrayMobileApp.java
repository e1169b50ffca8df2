/*
 * Builds the process-wide singletons the rest of the app reads through static fields, when the
 * process starts. onCreate sets appContext first, chains a crash logger in front of the previous
 * default handler, then creates the storage, download, helper, password and intent-handler
 * singletons. Most of these are made only when their static instance is still null. The VPN SDK
 * state, the shared EngineCallback and the thread pool are assigned on every run. The static
 * accessors track the foreground activity, and the two string helpers use a separate "MyAppPrefs"
 * file; those helpers need onCreate to have set appContext.
 */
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
import app.auth.AuthInfo;
import app.auth.AuthRequestBuilder;
import app.auth.VPNSdkData;
import app.base.EngineCallback;
import app.compat.TypedHolder;
import app.core.AppUtils;
import app.core2.AppHelper;
import app.core2.DatabaseHelper;
import app.permission.CrashLogHandler;
import app.prefs.PrefsChangeListener;
import app.vpn.EngineSession;
import app.net.VpnController;
import app.vpn.ui.AppIntentHandler;
import download.cache.SettingsMode;
import download.cache.StorageManager;
import download.cache.DownloadManager;
import net.zenlevik.mobilenow.data.PasswordStore;
import net.zenlevik.mobilenow.base.BaseActivity;
import vpn.sdk.VpnState;

public class ArrayMobileApp extends Application {
    /**
     * Read and written only through the synchronized static methods below, which lock on the class
     * object.
     */
    public static Activity currentActivity = null;
    public static Context appContext;
    // SharedPreferences holds its listeners weakly; this keeps the one registered in onCreate.
    public static PrefsChangeListener prefsListener;

    @Override
    public final void attachBaseContext(Context base) {
        // The base context is replaced by whatever AppUtils.wrapContext returns, before onCreate
        // runs.
        super.attachBaseContext(AppUtils.wrapContext(base));
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        TypedHolder typedHolder = TypedHolder.getInstance();
        typedHolder.target = appContext.getSharedPreferences("MOTIONPRO_SP_NAME", MODE_PRIVATE);

        // Put the crash logger in front of the default handler
        CrashLogHandler crashHandler = new CrashLogHandler();
        // The old default handler is saved before the replacement is installed, so the crash
        // logger can keep a reference to it.
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        crashHandler.context = appContext;
        CrashLogHandler.instance = crashHandler;
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        // The same object becomes both instance and loggingInstance, and it also keeps the
        // listener registered on the default preferences.
        if (StorageManager.instance == null) {
            StorageManager storageManager = new StorageManager();
            storageManager.logLevel = 6;
            storageManager.loggingEnabled = 0;
            StorageManager.instance = StorageManager.loggingInstance = storageManager;
            storageManager.context = appContext;
            storageManager.dataRoot = new DatabaseHelper(storageManager.context, "ddclient.db", null, 21, 2);
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            storageManager.externalDir = defaultPrefs;
            defaultPrefs.registerOnSharedPreferenceChangeListener(prefsListener = new PrefsChangeListener());
        }
        // A new cached thread pool replaces AppUtils.executor each time onCreate runs.
        AppUtils.executor = Executors.newCachedThreadPool();
        Log.d("ThreadPool", "[ThreadPool]ThreadPool init success...max thread: 0");
        ContentResolver resolver = getContentResolver();
        String packageName = getPackageName();
        if (DownloadManager.instance == null) {
            DownloadManager settings = new DownloadManager();
            settings.mode = SettingsMode.DEFAULT;
            settings.resolver = resolver;
            settings.packageName = packageName;
            DownloadManager.instance = settings;
        }
        if (AppHelper.instance == null) {
            AppHelper helper = new AppHelper(0, false);
            helper.first = appContext;
            helper.second = new DatabaseHelper(appContext);
            AppHelper.instance = helper;
        }
        // Read after the null check above, so it holds the instance made here or one made earlier.
        DownloadManager downloadManager = DownloadManager.instance;
        VpnState.applicationContext = this;
        VpnState.downloadManager = downloadManager;
        AppUtils.loggingEnabled = false;

        // VpnState here is the imported vpn.sdk class; app.vpn.VpnState is a different class and
        // is written with its full name.
        RemoteCallbackList listeners = VpnState.listeners;
        AppHelper appHelper = new AppHelper(this, listeners);
        app.vpn.VpnState.app = this;
        // One EngineCallback is shared by app.vpn.VpnState, vpn.sdk VpnState.callback and, further
        // down, EngineSession.
        app.vpn.VpnState.engineCallback = VpnState.callback = new EngineCallback(appHelper);

        // Default SDK state
        AuthRequestBuilder request = new AuthRequestBuilder();
        AuthInfo accounts = new AuthInfo();
        AuthRequestBuilder pinInput = new AuthRequestBuilder();
        AuthRequestBuilder vdiInput = new AuthRequestBuilder();
        AuthRequestBuilder smsInput = new AuthRequestBuilder();
        AccessModeData accessMode = new AccessModeData();
        VPNSdkData sdkData = new VPNSdkData();
        sdkData.currentPortal = null;
        sdkData.currentUserName = null;
        sdkData.mCurPwd1 = null;
        sdkData.isFailed = false;
        sdkData.currentPort = 0;
        sdkData.mStatus = 0;
        sdkData.mUserLogout = false;
        sdkData.isSslTunnelError = false;
        sdkData.mLoginTime = 0L;
        sdkData.lastError = 0;
        sdkData.mSpecialError = 0;
        sdkData.otherAppSession = null;
        sdkData.isSaveSecondPwd = false;
        sdkData.mCertPath = null;
        sdkData.mSyterlockLoginInput = request;
        sdkData.authInfo = accounts;
        sdkData.mSessionCookie = null;
        sdkData.mPinInput = pinInput;
        sdkData.mVdiInput = vdiInput;
        sdkData.mSmsInput = smsInput;
        sdkData.accessModeData = accessMode;
        sdkData.connectVPNType = 0;
        app.vpn.VpnState.vpnSdkData = sdkData;
        app.vpn.VpnState.vpnServiceHelper = new VpnController(this, appHelper);
        // Must follow the assignment above, otherwise EngineSession would get the old or a null
        // callback.
        EngineSession.engineCallback = app.vpn.VpnState.engineCallback;

        AppUtils.mobileApp = this;
        SharedPreferences sharedPreferences = getSharedPreferences("net.zenlevik.mobilenow.browser_preferences", MODE_PRIVATE);
        AppUtils.preferences = sharedPreferences;
        // The editor is left null when the preference file cannot be obtained.
        AppUtils.preferencesEditor = sharedPreferences != null ? sharedPreferences.edit() : null;

        // The second helper starts with two empty lists and the application context.
        if (AppHelper.cachedInstance == null) {
            AppHelper listHelper = new AppHelper(12, false);
            listHelper.second = new ArrayList<>();
            listHelper.third = new ArrayList<>();
            listHelper.first = appContext;
            AppHelper.cachedInstance = listHelper;
        }
        if (PasswordStore.instance == null) {
            PasswordStore passwordStore = new PasswordStore();
            passwordStore.contentResolver = getContentResolver();
            PasswordStore.instance = passwordStore;
        }
        // CookieSyncManager.createInstance must be called before CookieSyncManager.getInstance can
        // be used.
        CookieSyncManager.createInstance(this);

        if (AppIntentHandler.instance == null) {
            AppIntentHandler intentHandler = new AppIntentHandler();
            // Starts with empty strings, error code and status -1, and inactive.
            intentHandler.lastError = "";
            intentHandler.details = "";
            intentHandler.reason = "";
            intentHandler.message = "";
            intentHandler.errorCode = -1;
            intentHandler.active = false;
            intentHandler.status = -1;
            intentHandler.context = appContext;
            AppIntentHandler.instance = intentHandler;
        }

        // Runs last, after every singleton above exists.
        AppUtils.updateLocale(this);
    }

    /**
     * Synchronized on the class, like the setter, so a caller on another thread sees the latest
     * activity stored.
     */
    public static synchronized Activity getCurrentActivity() {
        return currentActivity;
    }

    public static synchronized void setCurrentActivity(BaseActivity activity) {
        currentActivity = activity;
    }

    /**
     * Writes to "MyAppPrefs", which is a different file from the preferences set up in onCreate;
     * apply() commits in the background. appContext must already be set.
     */
    public static void putStoredString(String key, String value) {
        SharedPreferences sp = appContext.getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns null when the key has never been stored.
     */
    public static String getStoredString(String key) {
        SharedPreferences sp = appContext.getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        return sp.getString(key, null);
    }
}
