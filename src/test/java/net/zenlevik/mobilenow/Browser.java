package net.zenlevik.mobilenow;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Plays the host's browser engine behind a WebView (Robolectric's WebView loads nothing): the page the app last told
 * the WebView to load is fetched from its (loopback) server; redirects are followed as a WebView does (Set-Cookie into
 * CookieManager, each new address first offered to the client's shouldOverrideUrlLoading); the client gets
 * onPageFinished for the page it ends on. A certificate the JVM does not trust goes to the client's onReceivedSslError
 * first, and the page loads when the handler it is given proceeds. Used by the start harness (`web`) and the tests.
 */
public final class Browser {
    private Browser() {
    }

    /** Loads the view's last URL; the address of the page it ended on, or null (an SSL question asked, or the client took the address). */
    public static String load(WebView view) throws IOException {
        return load(view, shadowOf(view).getLastLoadedUrl(), false);
    }

    private static String load(WebView view, String url, boolean anyCertificate) throws IOException {
        WebViewClient client = shadowOf(view).getWebViewClient();
        for (int hop = 0; hop < 10; hop++) {
            HttpURLConnection c;
            int code;
            try {
                c = open(url, anyCertificate);
                code = c.getResponseCode();
            } catch (SSLException untrusted) {
                String page = url;
                X509Certificate certificate = (X509Certificate) ((HttpsURLConnection) open(page, true)).getServerCertificates()[0];
                client.onReceivedSslError(view, new SslErrorHandler() {
                    @Override public void proceed() {
                        try {
                            load(view, page, true);
                        } catch (IOException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                    @Override public void cancel() { }
                }, new SslError(SslError.SSL_UNTRUSTED, certificate, page));
                return null;
            }
            for (String cookie : c.getHeaderFields().getOrDefault("Set-Cookie", List.of())) {
                CookieManager.getInstance().setCookie(url, cookie);
            }
            String location = c.getHeaderField("Location");
            try (InputStream body = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                if (body != null) body.readAllBytes();
            }
            if (code / 100 != 3 || location == null) {
                client.onPageFinished(view, url);
                return url;
            }
            url = new URL(new URL(url), location).toString();
            if (client.shouldOverrideUrlLoading(view, request(url))) return null;
        }
        throw new IOException("too many redirects");
    }

    private static HttpURLConnection open(String url, boolean anyCertificate) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (anyCertificate && c instanceof HttpsURLConnection) {
            try {
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(null, new TrustManager[]{new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String type) { }
                    public void checkServerTrusted(X509Certificate[] chain, String type) { }
                    public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
                }}, null);
                ((HttpsURLConnection) c).setSSLSocketFactory(tls.getSocketFactory());
                ((HttpsURLConnection) c).setHostnameVerifier((host, session) -> true);
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        c.connect();
        return c;
    }

    /** The request of a main-frame navigation to url, as the WebView hands it to its client. */
    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
