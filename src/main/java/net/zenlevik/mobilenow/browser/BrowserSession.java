package net.zenlevik.mobilenow.browser;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

/**
 * The in-app browser's session: set by the first BrowserActivity, so that a VPN disconnect or a
 * "clear data" can wipe what the published web apps left in the WebView (cache, forms, cookies,
 * web storage). instance stays null while the browser has never been opened.
 */
public final class BrowserSession {
    public static BrowserSession instance;

    public Context context;

    /** Drops the cookies and the web storage of every site. */
    public void reset() {
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
    }
}
