package net.zenlevik.mobilenow.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.android.fingerprint.auth.ui.FingerLoginActivityTest.finger;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import app.account.AccountInfo;
import app.auth.AuthInfo;
import app.auth.AuthRequestBuilder;
import app.compat.TypedHolder;
import app.core2.DownloadThread;
import app.vpn.ui.SettingsFragment;
import app.vpn.ui.SessionHolder;
import app.vpn.VpnState;
import app.vpn.ui.VpnFragmentTest;
import com.android.fingerprint.auth.ui.FingerLoginActivity;
import com.android.gesture.auth.ui.GestureLoginActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import net.zenlevik.mobilenow.Browser;
import net.zenlevik.mobilenow.GatewayTls;
import net.zenlevik.mobilenow.R;
import net.zenlevik.vpn.NativeLib;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * What connecting from the account card asks before the login (DownloadThread case 4, DispatchHandler kind 11).
 * Quick login (gesture, fingerprint): switched on from the settings page after a login, it keeps the login password on
 * the device; connecting then asks for the gesture or finger first and goes on only when it is right; switched off,
 * it forgets the password. Web sign-in: the gateway's pages (GatewayTls) in the browser (Browser); the welcome page's
 * session cookie then logs in (PortalList.onResume).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAtConnectTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();
    private ActivityController<PortalList> list;
    private AccountInfo account;

    @Before
    public void gateway() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        GatewayTls.start();
    }

    @After
    public void reset() throws Exception {
        for (ActivityController<? extends Activity> c : shown) c.pause().stop().destroy();
        SessionHolder.sessionState.target = "";
        VpnFragmentTest.stopEngine();
    }

    private <T extends Activity> T show(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        shown.add(c);
        return c.get();
    }

    /** alice's account (web sign-in or not) on the accounts list. */
    private void accountList(boolean webSignIn) {
        AddNewAccount add = show(AddNewAccount.class, null);
        ((TextView) add.findViewById(R.id.portal_name)).setText("work");
        ((TextView) add.findViewById(R.id.host)).setText("localhost");
        ((TextView) add.findViewById(R.id.user_name)).setText("alice");
        ((TextView) add.findViewById(R.id.port)).setText("8443");
        if (webSignIn) VpnFragmentTest.tap(add.findViewById(R.id.switch_web_auth));
        add.findViewById(R.id.add_save).performClick();
        list = Robolectric.buildActivity(PortalList.class).setup();
        shown.add(list);
        list.get().binding.viewPager.setCurrentItem(1); // the account's card in front
        shadowOf(Looper.getMainLooper()).idle();
        account = list.get().portalPagerAdapter.currentAccount;
    }

    /** alice on the accounts list, logged in with her password; the settings page, as after that login. */
    private SettingsFragment loggedInSettings() {
        accountList(false);
        vpn.sdk.VpnState.currentAccount = account;
        AuthRequestBuilder login = new AuthRequestBuilder();
        login.field1 = "alice-pass";
        login.method = "LocalDB"; // the policy of the gateway's login page (gateway.conf login.request)
        VpnState.getSdkData().authInfo = AuthInfo.parse("{\"policies\":[{\"name\":\"LocalDB\",\"host\":\"localdb\"}]}");
        list.pause().stop();
        MainActivity main = VpnFragmentTest.loggedIn(2);
        VpnState.getSdkData().mLoginAuthInput = login;
        return main.settingsPage;
    }

    /** The session ended: back on the accounts list, the user taps Connect on the card. */
    private Intent connect() throws Exception {
        if (VpnState.getSdkData().mStatus != 0) {
            VpnState.getSdkData().mStatus = 0;
            list.restart().start().resume();
        }
        list.get().findViewById(R.id.account_connect).performClick();
        return next();
    }

    /** The screen the program starts next, if any within a second; the main looper runs while the connect's thread waits. */
    private Intent next() throws Exception {
        for (int i = 0; i < 50; i++) {
            for (int w = 0; w < 2000 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof DownloadThread
                    && t.isAlive() && t.getState() != Thread.State.WAITING); w++) {
                Thread.sleep(5); // it posts, then waits for the answer: the looper runs once it waits
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null) return started; // not the host's permission prompt
        }
        return null;
    }

    /** The connect went on: the gateway's certificate probe (VpnConnectThread) asks about its self-signed certificate. */
    private static boolean probed() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(R.id.cert_trust_check) != null) return true;
            Thread.sleep(20);
        }
        return false;
    }

    private static void draw(View grid, int... cells) {
        for (int n = 0; n < 2; n++) { // drawn twice: once, then again to confirm
            for (int i = 0; i < cells.length; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN
                        : i == cells.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                grid.dispatchTouchEvent(MotionEvent.obtain(0, i, action, 50 + 100 * (cells[i] % 3), 50 + 100 * (cells[i] / 3), 0));
            }
        }
    }

    private String kept() {
        return ((SharedPreferences) TypedHolder.getInstance().target).getString("LDB_LOCAL_PS" + account.accountId, "");
    }

    @Test
    public void gestureIsAskedAtConnectAndOnlyTheSetPatternGoesOn() throws Exception {
        SettingsFragment settings = loggedInSettings();
        VpnFragmentTest.tap(settings.binding.gestureSwitch);
        draw(show(GestureLoginActivity.class, next()).findViewById(R.id.view), 0, 1, 2, 5);
        assertFalse(kept().isEmpty());

        Intent verify = connect();
        assertEquals(GestureLoginActivity.class.getName(), verify.getComponent().getClassName());
        draw(show(GestureLoginActivity.class, verify).findViewById(R.id.view), 0, 3, 6, 7);
        assertNull(next());
        assertFalse(list.get().portalPagerAdapter.vpnListener.connectPending);

        draw(show(GestureLoginActivity.class, connect()).findViewById(R.id.view), 0, 1, 2, 5);
        assertTrue(probed());

        VpnFragmentTest.tap(settings.binding.gestureSwitch); // switched off
        assertEquals("", kept());
    }

    @Test
    public void fingerIsAskedAtConnectAndOnlyARecognisedFingerGoesOn() throws Exception {
        SettingsFragment settings = loggedInSettings();
        VpnFragmentTest.tap(settings.binding.fingerSwitch);
        show(FingerLoginActivity.class, next());
        finger(true);
        assertFalse(kept().isEmpty());

        Intent ask = connect();
        assertEquals(FingerLoginActivity.class.getName(), ask.getComponent().getClassName());
        show(FingerLoginActivity.class, ask);
        finger(false);
        assertNull(next());
        assertFalse(list.get().portalPagerAdapter.vpnListener.connectPending);

        show(FingerLoginActivity.class, connect());
        finger(true);
        assertTrue(probed());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // the gateway's login page: the kept password
        LoginMultiSteps login = show(LoginMultiSteps.class, next());
        String filled = ((TextView) login.findViewById(R.id.login_password)).getText().toString();
        login.onBackPressed(); // the engine's prompt answered (canceled) before the check
        assertEquals("alice-pass", filled);
    }

    @Test
    public void webSignInTakesTheWelcomePagesCookieAndLogsInWithIt() throws Exception {
        accountList(true);
        Intent signIn = connect();
        assertEquals("https://localhost:8443", signIn.getStringExtra("webAuthUrl"));
        list.pause().stop();
        WebAuthActivity page = show(WebAuthActivity.class, signIn);
        assertNull(Browser.load(page.binding.webView)); // the gateway's self-signed certificate: the SSL warning
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Continue
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ANsession=web+alice", SessionHolder.sessionState.target);
        assertTrue(page.isFinishing());

        list.restart().start().resume(); // back on the list, the login goes on with the session
        Intent connected = null;
        for (int i = 0; i < 400 && connected == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && MainActivity.class.getName().equals(started.getComponent().getClassName())) connected = started;
        }
        assertTrue(connected != null);
        for (int i = 0; i < 400 && VpnState.getSdkData().connectVPNType != 0; i++) {
            Thread.sleep(25); // the login session hands over to the tunnel session
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, VpnState.getSdkData().connectVPNType);
        assertEquals(2, VpnState.getSdkData().mStatus); // the tunnel session is up with the web sign-in's session
        assertEquals("ANsession=web+alice", NativeLib.getSessionCookie());
    }
}
