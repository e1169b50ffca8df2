package net.zenlevik.mobilenow;

import app.core2.AppHelper;
import app.core2.CertStore;
import app.vpn.ui.AppIntentHandler;
import download.cache.StorageManager;
import download.cache.DownloadManager;
import net.zenlevik.mobilenow.data.PasswordStore;

/**
 * Robolectric builds a new Application for every test but keeps the classes' static fields. The program's
 * Application builds each of these singletons only while it is null, so they are cleared after each test.
 */
public final class AppReset {
    private AppReset() {
    }

    public static void singletons() {
        StorageManager.instance = null;
        StorageManager.loggingInstance = null;
        DownloadManager.instance = null;
        AppHelper.instance = null;
        CertStore.instance = null;
        AppHelper.cachedInstance = null;
        PasswordStore.instance = null;
        AppIntentHandler.instance = null;
    }
}
