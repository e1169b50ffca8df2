/*
 * Watches the web login pages of WebAuthActivity. When a welcome page under the proxy path is
 * reached, it stores the first usable ANsession cookie in SessionHolder and closes the activity if
 * it is resumed. QR-code login URLs are handed to an external app. Certificate errors open a
 * dialog whose callbacks receive the SSL handler.
 */
package app.vpn.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.zenlevik.mobilenow.browser.DialogCancelHandler;
import net.zenlevik.mobilenow.browser.SslProceedHandler;
import net.zenlevik.mobilenow.portal.WebAuthActivity;
import net.zenlevik.mobilenow.R;

public final class WebAuthClient extends WebViewClient {
    public final WebAuthActivity activity;

    public WebAuthClient(WebAuthActivity webAuthActivity) {
        activity = webAuthActivity;
    }


    @Override
    public final void onPageFinished(WebView view, String url) {
        // Reaching the welcome page closes the login screen, but only while the activity is
        // resumed; otherwise the screen stays open.
        if (url.contains("/prx/000/http/localhost/welcome/index.html")) {
            if (activity.isResumed) {
                activity.finish();
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { // 仅当SSL证书验证失败时回调
        // The handler is not answered here. It goes to the positive button and the cancel
        // listener, while the negative button's callback gets this client instead.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.activity);
        alertBuilder.setTitle(R.string.ssl_warning_title);
        alertBuilder.setMessage(R.string.ssl_warning_message);
        alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertBuilder.setPositiveButton(R.string.ssl_warning_continue, new SslProceedHandler(handler, 1));
        alertBuilder.setNegativeButton(R.string.ssl_warning_cancel, new net.zenlevik.mobilenow.browser.SslCancelHandler(4, this));
        alertBuilder.setOnCancelListener(new DialogCancelHandler(this, 3, handler));
        alertBuilder.show();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri requestUrl = request.getUrl();
        final String urlStr = requestUrl.toString();
        final String path = requestUrl.getPath();
        final String cookie = CookieManager.getInstance().getCookie(urlStr);
        Log.e("YTLog", "urlStr:" + urlStr +
                "\npath:" + path);

        if (path != null) {

            if (path.contains("/mobile/uaf/qrcode-login")) {    // Hand the QR-code login over to an external app
                // The URL is opened by whatever app handles VIEW for it, with a redirect parameter
                // appended after '&'. Returning true keeps the WebView from loading it itself.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                browserIntent.setData(Uri.parse(urlStr + "&rdURI=https://portal.example/motionproglobal"));
                activity.startActivity(browserIntent);
                return true;
            }
            if (path.contains("/prx/000/http/localhost/welcome")
                    || path.contains("/prx/000/http/localh/welcome")) {
                // Pick the first "ANsession" cookie that has a value after '+'
                String session = null;
                if (!TextUtils.isEmpty(cookie)) {
                    String[] infos = cookie.split(";");
                    for (String info : infos) {
                        info = info.trim();
                        if (info.startsWith("ANsession")) {
                            int indexOf = info.indexOf('+');
                            // The '+' must be neither the first nor the last character. In "a=1;
                            // ANsession=ab+cd" the trimmed entry has '+' at index 12 of 15 and is
                            // taken whole, name included, while "ANsession=ab+" is skipped.
                            if (indexOf > 0 && indexOf < info.length() - 1) {
                                session = info;
                                break;
                            }
                        }
                    }
                }
                if (session != null) {
                    Log.e("YTLog", "session received");
                    // The full cookie entry becomes the session target, which
                    // AppIntentHandler.resetVpnState later clears to empty.
                    SessionHolder.sessionState.target = session;
                    if (activity.isResumed) {
                        activity.finish();
                    }
                }
            }
        }
        // Returning false lets the WebView load every other URL itself, including the welcome
        // page.
        return false;
    }

}
