/*
 * Drives the connect flow end to end under Robolectric. An account is added on the add-account
 * screen and connected from PortalList, the gateway's self-signed certificate is trusted in the
 * probe dialog, and a password is typed on the login page. The @Before starts the local TLS
 * gateway and keeps its port for every test except the one that needs an unanswered port. Each
 * activity that is shown, or that the program starts while until() runs the looper, is collected
 * in shown. reset() uses that list to cancel a pending login, wait for the engine's session to
 * settle, tear the screens down and then stop the engine, in that order.
 */
package net.zenlevik.mobilenow.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import app.binding.SettingsScreenBinding;
import app.vpn.VpnState;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.zenlevik.mobilenow.EnginePrompt;
import net.zenlevik.mobilenow.GatewayTls;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.vpn.NativeLib;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Connect from an account card through the engine stand-in (stubs/libvpn, default gateway.conf) and the gateway's
 * TLS port (GatewayTls, the certificate probe), as the program joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by addAccountAndConnect and null before it; reset() reads it to tell whether a login
     * finished the list.
     */
    private PortalList list;
    /**
     * The latest activity the program started, updated from until()'s callback; helpers test its
     * type to know which screen is up.
     */
    private Activity started;
    private String port; // the gateway description's tls.port
    /**
     * Kept in start order: index 0 is the add-account screen and index 1 is PortalList, which the
     * helpers rely on, and later entries are appended by until(); reset() tears all of them down.
     */
    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    @Before
    public void gateway() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        // GatewayTls.start() returns the port number, which is kept as text because it is typed
        // into the account's port field.
        port = String.valueOf(GatewayTls.start());
    }

    @After
    public void reset() throws Exception {
        // Only a login page that has not been submitted still holds the engine's prompt; a
        // submitted page is already finishing and is skipped.
        if (started instanceof LoginMultiSteps && !started.isFinishing()) {
            started.onBackPressed(); // answers the engine's pending login prompt: canceled
        }
        // the login session hands over to the tunnel session (VpnStatusTask 0): let it end before the engine stops
        boolean loggedIn = list != null && list.isFinishing() && !(started instanceof PortalList);
        // When a login finished PortalList, the wait ends only once connectVPNType is back to 0.
        // Otherwise an engine status of 0 also ends it, so a test that never connected, or whose
        // list is null, returns at once.
        until(() -> VpnState.getSdkData().connectVPNType == 0 || (!loggedIn && NativeLib.getStatus() == 0));
        // Screens are destroyed before stopEngine so that no listener is still registered when the
        // engine stops.
        for (ActivityController<? extends Activity> c : shown) {
            c.pause().stop().destroy(); // PortalList / MainActivity unregister their engine listeners
        }
        EnginePrompt.stopEngine();
    }

    /** Runs the main looper and starts what the program started until done holds (the engine works on its threads). */
    private void until(BooleanSupplier done) throws Exception {
        // EnginePrompt.until runs the looper until done holds, and hands over each controller for
        // an activity that the program started on the way.
        EnginePrompt.until(done, c -> {
            // The login page covers PortalList (index 1), so the list is paused and stopped as
            // Android would do it; logIn() brings it back.
            if (c.get() instanceof LoginMultiSteps) shown.get(1).pause().stop(); // the login page covers the list
            shown.add(c);
            started = c.get();
        });
    }

    private <T extends Activity> T show(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, so its views can be found and
        // clicked at once.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        shown.add(c);
        return c.get();
    }

    /** The user adds an account with the add-account screen, then sees it on PortalList. */
    private void addAccountAndConnect(String user, String port) throws Exception {
        AddNewAccount add = show(AddNewAccount.class, null);
        ((TextView) add.findViewById(R.id.portal_name)).setText("work");
        ((TextView) add.findViewById(R.id.host)).setText("localhost");
        ((TextView) add.findViewById(R.id.user_name)).setText(user);
        ((TextView) add.findViewById(R.id.port)).setText(port);
        // Saving comes before PortalList is built, so the list that is created next already has
        // the account and its connect button.
        add.findViewById(R.id.add_save).performClick();
        list = show(PortalList.class, null);
        list.findViewById(R.id.account_connect).performClick();
    }

    /** The probe met the gateway's self-signed certificate: the user trusts it for good and continues. */
    private void trustCertificate() throws Exception {
        // The probe runs on the engine's threads, so this waits for a showing dialog that actually
        // holds the trust check box, not merely for any dialog.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.cert_trust_check) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cert_trust_check)).setChecked(true);
        // The box is checked before OK, so the trust is kept for good; the certificate test reads
        // this back through verifyCert.
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    /** A new account for user, its connect, the certificate trusted and the user's password (<user>-pass) typed. */
    private void connectAndLogIn(String user) throws Exception {
        addAccountAndConnect(user, port);
        trustCertificate();
        logIn(user + "-pass");
    }

    /** On the login page, the card under it connecting; the submit finishes the page and the host brings the list back. */
    private void logIn(String password) throws Exception {
        // The login page is started by the program, not by the test, so it only arrives through
        // until().
        until(() -> started instanceof LoginMultiSteps);
        // While the login page is up, the card underneath shows both its progress indicator and
        // its cancel button.
        assertEquals(View.VISIBLE, list.findViewById(R.id.account_progress).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.account_cancel).getVisibility());
        ((TextView) started.findViewById(R.id.login_password)).setText(password);
        started.findViewById(R.id.login_submit).performClick();
        // Submitting finishes the login page, so PortalList, which was paused and stopped when the
        // page covered it, is restarted and resumed.
        shown.get(1).restart().start().resume();
    }

    @Test
    public void goodPasswordOpensMainActivityFinishesPortalListAndPostsTheConnectedNotification() throws Exception {
        connectAndLogIn("alice");
        until(() -> started instanceof MainActivity);
        // A good login finishes PortalList, and reset() relies on this to wait for the hand-over.
        assertTrue(list.isFinishing());
        assertEquals(2, vpn.sdk.VpnState.getConnectionState());
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The channel must exist for the notification with id 9000 to be posted; its title is
        // compared with the string found under the raw resource id.
        assertNotNull(nm.getNotificationChannel("channel_01"));
        Notification n = shadowOf(nm).getNotification(9000);
        assertEquals(app.getString(2131886762), shadowOf(n).getContentTitle().toString());
    }

    @Test
    public void wrongPasswordShowsTheGatewaysErrorOnceAndTheCardIsIdleAgain() throws Exception {
        addAccountAndConnect("alice", port);
        trustCertificate();
        logIn("wrong");
        // alerts() counts only showing dialogs that have an alert message, so the certificate
        // dialog is not counted.
        until(() -> !alerts().isEmpty());
        // Idling lets any second alert that is still queued reach the screen before the count, so
        // the test checks that only one alert appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alerts().size());
        // getErrorMessage returns an array whose index 1 is the text; it must match both the
        // string resource and the alert on screen.
        String[] text = vpn.sdk.VpnState.getErrorMessage(61);
        assertEquals(app.getString(R.string.error_code_61), text[1]);
        assertEquals(text[1], ((TextView) alerts().get(0).findViewById(R.id.alert_message)).getText().toString());
        // The card is idle again: its connect button is visible and the list was not finished.
        assertTrue(list.findViewById(R.id.account_connect).isShown());
        assertFalse(list.isFinishing());
        alerts().get(0).findViewById(R.id.alert_positive).performClick();
        assertTrue(alerts().isEmpty());
    }

    /**
     * Collects only dialogs that are still showing and contain alert_message, so dismissed alerts
     * and the certificate dialogs are left out.
     */
    private static List<Dialog> alerts() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.alert_message) != null) showing.add(d);
        }
        return showing;
    }

    @Test
    public void untrustedCertificateCancelLeavesTheAccountVerifyingAndContinueSkipsTheProbeOnce() throws Exception {
        addAccountAndConnect("alice", port);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first connect to the gateway shows the untrusted-certificate message.
        assertEquals(app.getString(R.string.cert_error_73),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // Cancel closes the dialog without trusting, so verifyCert stays true and the next connect
        // probes again.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(list.portalPagerAdapter.vpnListener.loginAccount.verifyCert);

        list.findViewById(R.id.account_connect).performClick();
        trustCertificate();
        // Trusting the certificate on the second connect clears verifyCert, and the connect goes
        // on to the login page.
        assertFalse(list.portalPagerAdapter.vpnListener.loginAccount.verifyCert);
        until(() -> started instanceof LoginMultiSteps);
    }

    @Test
    public void cancelWhileConnectingStopsTheConnectWithoutAnAlert() throws Exception {
        addAccountAndConnect("alice", "8444"); // the gateway does not answer: the connect waits in its probe
        // The cancel view is checked for null first, because the card may not have built it before
        // it shows as connecting.
        until(() -> list.findViewById(R.id.account_cancel) != null && list.findViewById(R.id.account_cancel).isShown());
        list.findViewById(R.id.account_cancel).performClick();
        until(() -> list.findViewById(R.id.account_connect).isShown());
        // A canceled connect posts neither an alert nor a certificate dialog, so no dialog was
        // shown at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(list.portalPagerAdapter.vpnListener.busy);
        assertEquals(0, NativeLib.getStatus());
    }

    @Test
    public void exitOnTheConnectedScreenStopsTheEngineAndReturnsToPortalListWithTheCardIdle() throws Exception {
        ShadowVpnService.setPrepareResult(null); // the VPN consent was given earlier: the tunnel session follows the login
        connectAndLogIn("alice");
        // Waits for three things at once: the connected screen, the hand-over finished
        // (connectVPNType 0), and an engine status of 2.
        until(() -> started instanceof MainActivity && VpnState.getSdkData().connectVPNType == 0 && NativeLib.getStatus() == 2);
        MainActivity main = (MainActivity) started;

        main.findViewById(R.id.main_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog binds its buttons
        // The positive button confirms the exit dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        until(() -> started instanceof PortalList);
        assertTrue(main.isFinishing());
        assertEquals(0, NativeLib.getStatus());
        assertEquals(0, vpn.sdk.VpnState.getConnectionState());
        assertTrue(started.findViewById(R.id.account_connect).isShown());
    }

    @Test
    public void afterTheHandOverTheConnectedScreenAsksForTheVpnConsentAndGrantingBringsTheTunnelUp() throws Exception {
        connectAndLogIn("alice");
        // No prepare result is set here, so the connected screen starts the VPN consent request
        // for a result, which this waits for.
        until(() -> started instanceof MainActivity && shadowOf(started).peekNextStartedActivityForResult() != null);
        MainActivity main = (MainActivity) started;
        assertSame(main, ArrayMobileApp.getCurrentActivity()); // the screen the user sees asked
        // Until the consent is granted, the connection title stays at label_message.
        assertEquals(app.getString(R.string.label_message), main.vpnPage.connectionViewModel.title); // no tunnel yet
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(8888, consent.requestCode);
        // Granting is delivered to the connected screen as RESULT_OK for the request code 8888 it
        // used.
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
        // The tunnel state is set on the engine's threads, so the test waits for the value 2
        // before it checks the title.
        until(() -> VpnState.vpnServiceHelper.tunnelState == 2);
        assertEquals(app.getString(R.string.label_connected), main.vpnPage.connectionViewModel.title);
    }

    @Test
    public void exitAfterALoginWithoutHandOverReturnsToPortalList() throws Exception {
        connectAndLogIn("dave"); // the gateway keeps dave's login session as the connected session
        until(() -> started instanceof MainActivity && NativeLib.getStatus() == 2);
        started.findViewById(R.id.main_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        until(() -> started instanceof PortalList);
        assertFalse(VpnState.vpnServiceHelper.awaitingPermission); // no VPN consent asked: nothing was handed over
        assertEquals(0, NativeLib.getStatus());
    }

    @Test
    public void theSettingsPageOffersALocalDbUserThePasswordChangeForItsServer() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        connectAndLogIn("alice");
        until(() -> started instanceof MainActivity && VpnState.getSdkData().connectVPNType == 0 && NativeLib.getStatus() == 2);
        SettingsScreenBinding page = (SettingsScreenBinding) ((MainActivity) started).settingsPage.binding;
        // The field named hostText holds the logged-in user name.
        assertEquals("alice", page.hostText.getText().toString());
        page.changePasswordRow.performClick(); // shown: the gateway lets LocalDB users change their password
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog servers = (AlertDialog) ShadowDialog.getLatestDialog();
        // The server list's first item is the text "localdb (/)", and clicking it starts
        // ChangePasswordActivity.
        assertEquals("localdb (/)", servers.getListView().getAdapter().getItem(0).toString());
        shadowOf(servers).clickOnItem(0);
        until(() -> started instanceof ChangePasswordActivity);
        started.onBackPressed(); // answers the engine's change-password prompt: canceled
    }
}
