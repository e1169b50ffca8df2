package net.zenlevik.mobilenow.portal;

import static net.zenlevik.mobilenow.EnginePrompt.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import app.vpn.VpnState;
import app.vpn.ui.AppIntentHandler;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.zenlevik.mobilenow.EnginePrompt;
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

/**
 * Other apps drive a session through IntentHandlerActivity, with the engine stand-in (stubs/libvpn, default
 * gateway.conf: any host; alice / alice-pass; the web sign-in cookie ANsession=web+alice). The VPN consent was
 * given earlier, so the login session hands over to the tunnel session; a waiting caller gets each state change
 * as the broadcast net.zenlevik.ACTION_VPN.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentHandlerSessionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void host() {
        System.setProperty("robolectric.bindRealServices", "true");
        // A null prepare result makes VpnService.prepare report consent as already given, so no
        // consent screen is started and the login can hand over to the tunnel.
        ShadowVpnService.setPrepareResult(null);
        // Granted up front so that a permission check on phone state passes without a prompt.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
    }

    @After
    public void reset() throws Exception {
        EnginePrompt.stopEngine();
    }

    private IntentHandlerActivity view(Intent intent) {
        // setup() takes the activity through create, start and resume, so whatever it does with
        // the intent in those callbacks has run by the time view returns.
        return Robolectric.buildActivity(IntentHandlerActivity.class, intent).setup().get();
    }

    private IntentHandlerActivity view(String uri) {
        // Wraps the URI the way another app opening a link would.
        return view(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** The VPN_STATUS of each ACTION_VPN broadcast so far. */
    private List<Integer> broadcasts() {
        List<Integer> states = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // The shadow keeps every broadcast sent so far, in order; -1 marks one without
            // VPN_STATUS, which would make a list comparison fail.
            if ("net.zenlevik.ACTION_VPN".equals(i.getAction())) states.add(i.getIntExtra("VPN_STATUS", -1));
        }
        return states;
    }

    /** Login session connected, handed over, tunnel session connected and its connected message handled. */
    private void tunnelUp() throws Exception {
        // The count of at least four is needed besides the states: the states can read 2 before
        // the tunnel session's last broadcast has gone out, and the caller expects two broadcasts
        // from each session.
        until(() -> VpnState.getSdkData().connectVPNType == 0 && NativeLib.getStatus() == 2
                && vpn.sdk.VpnState.getConnectionState() == 2 && broadcasts().size() >= 4);
    }

    @Test
    public void loginBuildsTheAccountConnectsWithTheHandedOverCredentialsAndBroadcastsEachState() throws Exception {
        byte[] p12 = {1, 2, 3, 4};
        Uri cert = Uri.parse("content://caller.example/client.p12");
        // The content resolver returns these bytes for the URI, as the calling app's provider
        // would; only their copy is checked, so their values do not matter.
        shadowOf(app.getContentResolver()).registerInputStream(cert, new ByteArrayInputStream(p12));
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("motionproplus://localhost:70000/login?username=alice&password=alice-pass&certpass=secret"));
        intent.putExtra("certificateuri", cert);

        view(intent);
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(PortalList.class.getName(), list.getComponent().getClassName());
        assertEquals(443, vpn.sdk.VpnState.currentAccount.port);
        assertEquals("localhost", vpn.sdk.VpnState.currentAccount.address);
        assertEquals("alice", vpn.sdk.VpnState.currentAccount.userName);
        assertEquals("secret", VpnState.getSdkData().mCertPass);
        // The certificate is copied into the app's files directory under the URI's last segment,
        // client.p12.
        assertEquals(new File(app.getFilesDir(), "client.p12").getPath(), VpnState.getSdkData().mCertPath);
        assertArrayEquals(p12, Files.readAllBytes(new File(VpnState.getSdkData().mCertPath).toPath()));
        assertEquals("true", ArrayMobileApp.getStoredString("is_start_from_web"));

        tunnelUp();
        assertEquals(List.of(1, 2, 1, 2), broadcasts());
    }

    @Test
    public void startVpnWithASessionStartsTheTunnelAndStopVpnEndsIt() throws Exception {
        // The session value is percent-encoded: %3D decodes to '=' and %2B to '+', giving
        // ANsession=web+alice; an unencoded '+' could turn into a space.
        view("motionproplus://localhost/startvpn?session=ANsession%3Dweb%2Balice");
        assertEquals("ANsession=web+alice", VpnState.getSdkData().mSessionCookie);
        // Set synchronously while the intent is handled, before the tunnel is up.
        assertTrue(AppIntentHandler.instance.connecting);
        tunnelUp();
        assertEquals(List.of(1, 2, 1, 2), broadcasts());

        view("motionproplus://localhost/stopvpn");
        // Stopping adds two broadcasts to the four from the start, six in all.
        until(() -> vpn.sdk.VpnState.getConnectionState() == 0 && broadcasts().size() == 6);
        assertEquals(List.of(3, 0), broadcasts().subList(4, 6));
        assertFalse(AppIntentHandler.instance.active);
        // Unlike logout below, stopvpn leaves this flag at "true".
        assertEquals("true", ArrayMobileApp.getStoredString("is_start_from_web"));
        assertEquals(0, NativeLib.getStatus());
    }

    @Test
    public void logoutEndsTheSessionWithTheLogoutFlag() throws Exception {
        view("motionproplus://localhost/login?username=alice&password=alice-pass");
        tunnelUp();

        view("motionproplus://localhost/logout");
        assertEquals("false", ArrayMobileApp.getStoredString("is_start_from_web"));
        until(() -> vpn.sdk.VpnState.getConnectionState() == 0 && NativeLib.getStatus() == 0);
        // Only the last two broadcasts are compared, because this test does not wait for an exact
        // count.
        assertEquals(List.of(3, 0), broadcasts().subList(broadcasts().size() - 2, broadcasts().size()));
    }
}
