/*
 * A list entry that opens its url in BrowserActivity from the current activity and always shows a
 * fixed web-app icon; appId and url are not set in this class.
 */
package app.applist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.browser.BrowserActivity;
import net.zenlevik.mobilenow.browser.R;

/**
 * A web app entry; launching it opens its url in `BrowserActivity`.
 */
public final class WebApp extends AppItem {

    public String appId;
    public String url;

    @Override
    public final String getAppId() {
        return appId;
    }

    @Override
    public final void launch() {
        Activity activity = ArrayMobileApp.getCurrentActivity();
        // Without a current activity, the launch is only logged.
        if (activity == null) {
            Log.e("WebApps", "getCurActiveActivity null");
        } else {
            String url = this.url;
            Intent goWeb = new Intent("android.intent.action.VIEW", Uri.parse(url), activity, BrowserActivity.class);
            // Together these flags bring an existing BrowserActivity forward and let a top
            // instance take the new url instead of stacking another copy, with no transition
            // animation.
            goWeb.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            goWeb.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            goWeb.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(goWeb);
        }
    }

    @Override
    public final void bindIcon(ImageView iconView) {
        iconView.setBackgroundResource(R.drawable.icon_web_app);
    }
}
