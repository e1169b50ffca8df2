/*
 * Creates the shared BrowserSession on the first launch, then hosts one WebView with JavaScript
 * and DOM storage on. It loads the data URI of the starting intent and of any later intent
 * delivered to the running screen.
 */
package net.zenlevik.mobilenow.browser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.zenlevik.mobilenow.base.BaseActivity;

/**
 * The in-app browser of published web apps: one WebView that loads the URL of the VIEW intent
 * (WebApp.launch). Links open in the same view, and back goes back in its history first.
 */
public class BrowserActivity extends BaseActivity {

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first browser screen sets the session. It holds the application context, not
        // this activity, so it outlives the screen.
        if (BrowserSession.instance == null) {
            BrowserSession session = new BrowserSession();
            session.context = getApplicationContext();
            BrowserSession.instance = session;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        loadIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent from now on.
        setIntent(intent);
        loadIntent(intent);
    }

    public final void loadIntent(Intent intent) {
        // An intent without data leaves the current page as it is.
        Uri url = intent != null ? intent.getData() : null;
        if (url != null) {
            webView.loadUrl(url.toString());
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView before the activity goes.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
