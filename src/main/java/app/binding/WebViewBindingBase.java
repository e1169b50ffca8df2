/*
 * Abstract base that holds a container layout and a WebView for a subclass binding.
 */
package app.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

public abstract class WebViewBindingBase extends ViewDataBinding {
    public final RelativeLayout container;
    public final WebView webView;

    public WebViewBindingBase(View view, RelativeLayout container, WebView web) {
        // 0 observable fields, so nothing in this base is watched for changes.
        super(null, view, 0);
        this.container = container;
        this.webView = web;
    }
}
