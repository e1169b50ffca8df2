/*
 * Sends VIEW intents to IntentHandlerActivity, which parses the URI into the
 * AppIntentHandler.instance singleton (host, port, path and query fields) and acts on the path. It
 * answers status with a result, opens screens or shows toasts for login, and handles logout and
 * stopvpn. The tests observe the handler's fields, the VpnState session data, started activities,
 * toasts and broadcasts. If the phone-state permission has not been granted, a permission dialog
 * comes before any of this. AppReset clears the shared singletons after each test.
 */
package net.zenlevik.mobilenow.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import app.core.AppUtils;
import app.vpn.VpnState;
import app.vpn.ui.AppIntentHandler;
import java.util.List;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Deep links and the other-app API: VIEW intents that another app or a web page sends. */
@RunWith(RobolectricTestRunner.class)
public class IntentHandlerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        AppReset.singletons();
    }

    /** Android delivers the VIEW intent; the phone-state permission was granted on the accounts list. */
    private IntentHandlerActivity view(String uri) {
        // The permission must be granted before the activity is built, because the URI is handled
        // during setup.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        return open(uri);
    }

    private IntentHandlerActivity open(String uri) {
        // setup() runs onCreate, where the link is handled, so the results can be checked straight
        // after this returns.
        return Robolectric.buildActivity(IntentHandlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
    }

    private Intent started() {
        // Each call takes the next started intent off the queue, and returns null when nothing was
        // started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** A session up on gw.example:443 for alice, as the engine leaves it. */
    private static void sessionUp(int mode) {
        // The tests pass 2 for a session that is up, 3 while it is disconnecting, and 4 for the
        // case the test names call connected.
        VpnState.vpnSdkData.mStatus = mode;
        VpnState.vpnSdkData.currentPortal = "gw.example";
        VpnState.vpnSdkData.currentPort = 443;
        VpnState.vpnSdkData.currentUserName = "alice";
    }

    @Test
    public void withoutThePhoneStatePermissionSettingsOpensTheAppDetailsPageAndCloses() {
        IntentHandlerActivity activity = open("motionproplus://gw.example/status");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without the permission, a dialog is shown and the activity waits for the user's answer
        // instead of finishing.
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        dialog.findViewById(R.id.alert_positive).performClick();
        Intent settings = started();
        // The positive button opens this app's details page in system settings, using a package:
        // URI built from the package name.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(activity.isFinishing());
        // Closing after the settings jump sets no result intent for the calling app.
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void withoutThePhoneStatePermissionExitOnlyCloses() {
        IntentHandlerActivity activity = open("motionproplus://gw.example/status");
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_negative).performClick();
        assertNull(started());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void statusAnswersTheConnectionModeAndTheDeviceId() {
        IntentHandlerActivity activity = view("motionproplus://gw.example/status");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // With no session, VPN_STATUS is 0; the host address is checked for being non-empty first,
        // so the device-id equality is not an empty-string match.
        assertEquals(0, result.getIntExtra("VPN_STATUS", -1));
        assertFalse(AppUtils.hostAddress.isEmpty());
        assertEquals(AppUtils.hostAddress, result.getStringExtra("MP_DEVICEID"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSameSessionWithShowUiOpensTheConnectedScreenToastsAndBroadcasts() {
        sessionUp(2);
        // The host, port 443 and user all match the session, so this counts as the same session,
        // and showui opens MainActivity.
        view("motionproplus://gw.example:443/login?username=alice&showui=true");
        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(app.getString(R.string.vpn_connected_toast), ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The status broadcast is the last one sent, and it carries no VPN_ERROR extra.
        Intent status = sent.get(sent.size() - 1);
        assertEquals("net.zenlevik.ACTION_VPN", status.getAction());
        assertEquals(2, status.getIntExtra("VPN_STATUS", -1));
        assertEquals(AppUtils.hostAddress, status.getStringExtra("MP_DEVICEID"));
        assertFalse(status.hasExtra("VPN_ERROR"));
    }

    @Test
    public void anotherSessionUpGivesItsToastAndStartsNothing() {
        sessionUp(2);
        // A different host while a session is up only gets a toast naming the session's host.
        view("motionproplus://other.example/startvpn?session=ANsession%3Dx");
        assertEquals(app.getString(R.string.another_session_active, "gw.example"), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        ShadowToast.reset();
        // the same host for another user is another session too
        view("motionproplus://gw.example/login?username=bob");
        assertEquals(app.getString(R.string.another_session_active, "gw.example"), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // logout and stopvpn for another server
        view("motionproplus://other.example/logout");
        assertEquals(app.getString(R.string.another_session_active, "gw.example"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whileDisconnectingLoginToastsAndStopVpnDoesNothing() {
        sessionUp(3);
        // While disconnecting, login only shows a toast, and the handler's status becomes 12.
        view("motionproplus://gw.example/login?username=alice");
        assertEquals(app.getString(R.string.disconnecting_try_later), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        assertEquals(12, AppIntentHandler.instance.status);

        // stopvpn during a disconnect leaves the handler's status at 0.
        view("motionproplus://gw.example/stopvpn");
        assertEquals(0, AppIntentHandler.instance.status);
    }

    @Test
    public void logoutAndStopVpnWithoutASessionDoNothing() {
        view("motionproplus://gw.example/logout");
        assertEquals(0, AppIntentHandler.instance.status);
        // Logout with no session does not mark a user logout.
        assertFalse(VpnState.vpnSdkData.mUserLogout);
        view("motionproplus://gw.example/stopvpn");
        assertEquals(0, AppIntentHandler.instance.status);
        assertNull(started());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUriWithoutHostOrPathOpensTheAccountsListOrWhenConnectedTheConnectedScreen() {
        // Covers a host-only link and a link with no host or path; both set status 5, open
        // PortalList and finish.
        for (String uri : new String[] {"motionproplus://gw.example", "motionproplus:status"}) {
            IntentHandlerActivity activity = view(uri);
            assertEquals(5, AppIntentHandler.instance.status);
            Intent list = started();
            assertEquals(PortalList.class.getName(), list.getComponent().getClassName());
            // The flags must match exactly: reorder to front, no animation and a new task.
            assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK, list.getFlags());
            assertTrue(activity.isFinishing());
        }
        // With mStatus 4, the same host-only link opens MainActivity instead of the list.
        sessionUp(4);
        view("motionproplus://gw.example");
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aPortOutOfRangeFallsBackTo443() {
        // Port 70000 is outside the valid range and a missing port is unset, so both fall back to
        // 443, while a valid 8443 is kept.
        view("motionproplus://gw.example:70000/unknown");
        assertEquals(443, AppIntentHandler.instance.port);
        view("motionproplus://gw.example/unknown");
        assertEquals(443, AppIntentHandler.instance.port);
        view("motionproplus://gw.example:8443/unknown");
        assertEquals(8443, AppIntentHandler.instance.port);
    }

    @Test
    public void theQueryIsReadAndDecoded() {
        // The query is URL-decoded: %40 becomes @, %2B becomes + and %25 becomes %, so the
        // password reads "p+w%".
        view("https://gw.example/motionproglobal/unknown?method=LocalDB&username=a%40b&password=p%2Bw%25"
                + "&session=S1&route=10.0.0.0/8&showui=true&allowedapps=com.a,com.b");
        AppIntentHandler h = AppIntentHandler.instance;
        assertEquals("gw.example", h.host);
        assertEquals("/motionproglobal/unknown", h.path);
        assertEquals("LocalDB", h.method);
        assertEquals("a@b", h.username);
        assertEquals("p+w%", h.password);
        assertEquals("S1", h.session);
        // The session value is also copied into the SDK data as otherAppSession.
        assertEquals("S1", VpnState.vpnSdkData.otherAppSession);
        assertEquals("10.0.0.0/8", vpn.sdk.VpnState.route);
        assertTrue(h.showUi);
        // The comma list from allowedapps is split into vpn.sdk.VpnState.dnsServers, giving two
        // entries with "com.b" second.
        assertEquals(2, vpn.sdk.VpnState.dnsServers.length);
        assertEquals("com.b", vpn.sdk.VpnState.dnsServers[1]);
        assertFalse(vpn.sdk.VpnState.autoConnect);
    }

    @Test
    public void aLinkToTheOpenScreenIsHandledInsteadOfTheFirst() {
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        ActivityController<IntentHandlerActivity> c = Robolectric.buildActivity(IntentHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("motionproplus://gw.example/unknown"))).setup();
        // A second link delivered to the open screen is handled too, and it sets status 13 in
        // place of the first link's result.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("motionproplus://gw.example/status")));
        assertEquals(13, AppIntentHandler.instance.status);
    }

    @Test
    public void onlyTheCustomSchemeMarksAStartFromTheWeb() {
        view("https://gw.example/motionproglobal/unknown");
        // An https link leaves is_start_from_web unset, while the custom scheme stores the string
        // "true".
        assertNull(ArrayMobileApp.getStoredString("is_start_from_web"));
        view("motionproplus://gw.example/unknown");
        assertEquals("true", ArrayMobileApp.getStoredString("is_start_from_web"));
    }

    @Test
    public void anHttpsLinkOutsideThePathPrefixIsIgnored() {
        // For https, the path must start with the prefix, so this link is dropped: no host is
        // parsed, status stays 0, no result is set and nothing starts, but the screen still
        // finishes.
        IntentHandlerActivity activity = view("https://gw.example/other/status");
        assertNull(AppIntentHandler.instance.host);
        assertEquals(0, AppIntentHandler.instance.status);
        assertNull(shadowOf(activity).getResultIntent());
        assertNull(started());
        assertTrue(activity.isFinishing());
    }
}
