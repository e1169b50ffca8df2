/*
 * Loads the URL from the intent's webAuthUrl extra in a WebView with JavaScript, automatic window
 * opening and DOM storage enabled. Before loading, it clears the cache, history and all cookies.
 * Page navigation is handled by WebAuthClient, and taps on the container go to a
 * CloseClickListener. isResumed tracks whether the activity is in the foreground: true after
 * onResume, false after onPause or onStop.
 */
package net.zenlevik.mobilenow.portal;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import app.click.CloseClickListener;
import androidx.databinding.DataBindingUtil;

import app.binding.WebViewBindingBase;
import app.vpn.ui.WebAuthClient;

import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.base.BaseActivity;

public class WebAuthActivity extends BaseActivity {

    /**
     * This default is kept when the intent lacks the extra.
     */
    public String webAuthUrl = "";
    public WebViewBindingBase binding;
    public static final int DEFAULT_CODE = 0;

    public boolean isResumed = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web_auth);
        Intent intent = getIntent();
        if(intent.hasExtra("webAuthUrl")) {
            webAuthUrl = intent.getStringExtra("webAuthUrl");
        }
        binding.container.setOnClickListener(new CloseClickListener(9, this));

        // Compatibility mode lets the WebView load some HTTP subresources inside HTTPS pages.
        binding.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Load web authentication url
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        binding.webView.getSettings().setDomStorageEnabled(true);
        // Clearing cache, history and cookies first means each sign-in starts without state left
        // by an earlier session. removeAllCookies with a null callback runs asynchronously, and
        // flush writes the cookie store to disk.
        binding.webView.clearCache(true);
        binding.webView.clearHistory();
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        // The client is attached before loadUrl, so it sees the first navigation.
        binding.webView.setWebViewClient(new WebAuthClient(this));
        binding.webView.loadUrl(webAuthUrl);
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.isResumed = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.isResumed = true;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // onPause has already cleared the flag by this point, so this repeats that reset.
        this.isResumed = false;
    }
}
