package app.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import app.vpn.EngineSession;
import android.widget.TextView;
import app.vpn.VpnState;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.GatewayTls;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.portal.AddNewAccount;
import net.zenlevik.mobilenow.portal.LoginMultiSteps;
import net.zenlevik.mobilenow.portal.MainActivity;
import net.zenlevik.mobilenow.portal.PortalList;
import net.zenlevik.vpn.NativeLib;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Client-verification rules of a login through the engine stand-in (default gateway.conf: ivan's rules end the session
 * on Wi-Fi, judy's let iOS clients in only): a passing set lets the session go on, a failing one ends it, before and
 * after login, back to the accounts list.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyClientSessionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();
    private PortalList list;
    private Activity started;

    @Before
    public void gateway() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        GatewayTls.start();
    }

    @After
    public void reset() {
        NativeLib.stop();
        for (ActivityController<? extends Activity> c : shown) {
            c.pause().stop().destroy(); // the screens unregister their engine listeners
        }
        System.clearProperty("robolectric.bindRealServices");
        EngineSession.connectThread = EngineSession.cancelThread = EngineSession.stopThread = null;
        EngineSession.stoppedByUser = 0;
        AppReset.singletons();
    }

    /** Runs the main looper and shows the screens the program starts until done holds (the engine has its threads). */
    private void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null && list != null) next = shadowOf(list).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().startsWith("net.")) {
                started = show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            }
            if (done.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail("timed out at " + started);
    }

    private <T extends Activity> T show(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        shown.add(c);
        return c.get();
    }

    /** The user adds an account, connects (continuing past the self-signed certificate) and logs in; the login session has ended. */
    private void logIn(String user) throws Exception {
        AddNewAccount add = show(AddNewAccount.class, null);
        ((TextView) add.findViewById(R.id.portal_name)).setText("work");
        ((TextView) add.findViewById(R.id.host)).setText("localhost");
        ((TextView) add.findViewById(R.id.user_name)).setText(user);
        ((TextView) add.findViewById(R.id.port)).setText("8443");
        add.findViewById(R.id.add_save).performClick();
        list = show(PortalList.class, null);
        list.findViewById(R.id.account_connect).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        until(() -> started instanceof LoginMultiSteps);
        Thread engine = EngineSession.connectThread;
        ((TextView) started.findViewById(R.id.login_password)).setText(user + "-pass");
        started.findViewById(R.id.login_submit).performClick();
        until(() -> !engine.isAlive());
        Thread stop = EngineSession.stopThread; // a rule's stop, when one failed
        if (stop != null) stop.join();
        until(() -> true); // the main looper runs what they posted
    }

    @Test
    public void aRuleSetFailedAtLoginEndsTheSessionOnTheAccountsList() throws Exception {
        logIn("judy");
        assertEquals(0, NativeLib.getStatus());
        assertFalse(started instanceof MainActivity);
        assertFalse(list.isFinishing());
        assertTrue(list.findViewById(R.id.account_connect).isShown());
    }

    @Test
    public void aPassedRuleSetLetsTheSessionGoOnUntilTheRulesFailAfterLogin() throws Exception {
        logIn("ivan");
        until(() -> started instanceof MainActivity && VpnState.getSdkData().connectVPNType == 0); // handed over
        assertEquals(2, VpnState.getSdkData().mStatus);
        ActivityController<? extends Activity> main = shown.get(shown.size() - 1);

        // the device moves to Wi-Fi and the screen turns: the new MainActivity re-applies the stored rules
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        main.recreate();
        until(() -> main.get().isFinishing() && started instanceof PortalList);
        assertEquals(0, VpnState.getSdkData().mStatus);
    }
}
