package net.zenlevik.mobilenow.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import app.vpn.ui.SessionHolder;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.Browser;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Web sign-in: the gateway's page in a WebView; its welcome page hands the session cookie to the login. */
@RunWith(RobolectricTestRunner.class)
public class WebAuthActivityTest {
    @After
    public void reset() {
        SessionHolder.sessionState.target = "";
        AppReset.singletons();
    }

    /** The browser moving to url, as the WebView asks its client. */
    private static boolean navigate(WebView web, String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Browser.request(url));
    }

    /** The sign-in itself, through the login, is LoginAtConnectTest's. */
    @Test
    public void aWelcomePageBeforeSignInTakesNothing() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebAuthActivity.class)
                .putExtra("webAuthUrl", "https://gw.example:443");
        WebAuthActivity web = Robolectric.buildActivity(WebAuthActivity.class, i).setup().get();
        assertEquals("https://gw.example:443", shadowOf(web.binding.webView).getLastLoadedUrl());

        CookieManager.getInstance().setCookie("https://gw.example:443", "ANsession=pending");
        navigate(web.binding.webView, "https://gw.example:443/prx/000/http/localhost/welcome");
        assertEquals("", SessionHolder.sessionState.target);
        assertTrue(!web.isFinishing());
    }
}
