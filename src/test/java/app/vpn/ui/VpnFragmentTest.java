/*
 * Tests the tunnel switch on MainActivity's VPN page, and one step of the tunnel setup. loggedIn
 * fills the static session data and replays the engine's access-mode and resource callbacks before
 * building the activity; the settings and status tests reuse it, along with tap, engineSettled and
 * stopEngine. Each test taps the switch, then either answers the consent request or skips it with
 * a null prepare result. It then joins the engine's connect, cancel and stop threads before
 * checking the card, the switch and the native status. stopEngine undoes the static state after
 * each test, so the order loggedIn, actions, engineSettled, stopEngine keeps the tests independent
 * of one another.
 */
package app.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.Looper;
import android.os.SystemClock;
import app.applist.AppListState;
import app.vpn.EngineSession;
import android.view.MotionEvent;
import android.view.View;
import app.auth.VPNSdkData;
import app.compat.TypedHolder;
import app.net.IpPrefix;
import app.net.VpnTunnelConfigurator;
import app.vpn.VpnState;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.TreeSet;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.portal.MainActivity;
import net.zenlevik.mobilenow.portal.ShSwitchView;
import net.zenlevik.vpn.NativeCallback;
import net.zenlevik.vpn.NativeLib;
import net.zenlevik.vpn.ics.ArrayVpnService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

/** The VPN page of the connected screen: the tunnel switch (IconCacheBrowser kind 21) and its VPN consent. */
@RunWith(RobolectricTestRunner.class)
public class VpnFragmentTest {
    /**
     * Set by open for each test; the switch lives in the connection card's binding.
     */
    private MainActivity activity;
    private ShSwitchView vpnSwitch;
    private ConnectionViewModel card;

    /** What the login session leaves (the engine's callbacks, startAuthFlow's portal), then the connected screen. */
    public static MainActivity loggedIn(int vpnType) {
        // Set before the activity is built so that binding to the app's own service really starts
        // it; stopEngine clears the property again.
        System.setProperty("robolectric.bindRealServices", "true"); // the host binds the app's own service
        VPNSdkData data = VpnState.getSdkData();
        data.currentPortal = "localhost";
        data.currentPort = 443;
        data.currentUserName = "alice";
        data.mSessionCookie = "ANsession=web+alice";
        NativeCallback engine = EngineSession.engineCallback;
        // Replays the engine's access-mode answer: a semicolon-separated list of key:label pairs.
        engine.onVpnGetaccessmode("full:All traffic;split:Company networks;refuse101:a;refuse102:b;refuse103:c;"
                + "refuse104:d;refuse105:e;refuse106:f");
        // The resource line carries the VPN type under test; types 1 and 2 take different connect
        // paths in the tests below.
        engine.onVpnResource("gateway_type=2;vpn_allowed=1;vpn_type=" + vpnType);
        data.mStatus = 2;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The engine's threads (connect, stop) have ended and the main looper ran what they posted. */
    public static void engineSettled() throws InterruptedException {
        // Any of the three threads may be null when that step never ran; each one that started is
        // joined, so its posted results are queued before the looper runs.
        for (Thread t : new Thread[] {EngineSession.connectThread, EngineSession.cancelThread, EngineSession.stopThread}) {
            if (t != null) t.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(View v) {
        // Both events use the same down time, sit 10 ms apart, and land at point (5, 5) inside the
        // view, so the switch sees one short tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs what the tap posted, such as the consent request or the start of a connect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void stopEngine() throws InterruptedException {
        // Threads are joined first, so none is still running when the engine is stopped and the
        // fields below are cleared.
        engineSettled();
        NativeLib.stop();
        System.clearProperty("robolectric.bindRealServices");
        // Cleared so that engineSettled in the next test does not join threads left over from this
        // one.
        EngineSession.connectThread = EngineSession.cancelThread = EngineSession.stopThread = null;
        EngineSession.stoppedByUser = 0;
        ArrayVpnService.instance = null;
        AppConfig.instance = null;
        AppReset.singletons();
    }

    /**
     * Builds the logged-in screen for one VPN type and keeps its card and switch.
     */
    private void open(int vpnType) {
        activity = loggedIn(vpnType);
        card = activity.vpnPage.connectionViewModel;
        vpnSwitch = card.binding.switchView;
    }

    @After
    public void reset() throws InterruptedException {
        stopEngine();
    }

    @Test
    public void switchOnAsksConsentAndOnGrantBuildsTheTunnelThroughTheVpnService() throws Exception {
        open(2);
        assertEquals(MainActivity.statusDisconnected, card.title);
        tap(vpnSwitch);
        // Tapping before consent is granted starts the system consent screen for a result.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8888, consent.requestCode);

        // Null makes later prepare calls report consent as already given.
        ShadowVpnService.setPrepareResult(null);
        // Answering the consent request with OK is what starts the connect.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        engineSettled();
        assertEquals(MainActivity.statusConnected, card.title);
        assertTrue(vpnSwitch.isChecked() && vpnSwitch.isEnabled());
        assertEquals(2, VpnState.vpnServiceHelper.tunnelState);
        // The VPN service reports the tunnel address as its status.
        assertEquals("10.8.0.2", VpnState.vpnServiceHelper.vpnService.getStatus());
        assertEquals(2, NativeLib.getStatus());
    }

    @Test
    public void vpnTypeOneStartsTheTunnelWithoutTheVpnService() throws Exception {
        open(1);
        tap(vpnSwitch);
        engineSettled();
        // Type 1 asks for no consent and sets up no VpnService, yet the card still reaches
        // connected.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(VpnState.vpnServiceHelper.vpnService);
        assertEquals(MainActivity.statusConnected, card.title);
        assertEquals(1, AppListState.getInstance().gatewayMode);
    }

    @Test
    public void switchOffStopsTheTunnelAndTheCardShowsDisconnected() throws Exception {
        open(2);
        ShadowVpnService.setPrepareResult(null); // consent given earlier
        tap(vpnSwitch);
        engineSettled();
        assertEquals(MainActivity.statusConnected, card.title);

        tap(vpnSwitch);
        engineSettled();
        assertEquals(MainActivity.statusDisconnected, card.title);
        // After stopping, the switch is off but enabled again, ready for another connect.
        assertTrue(!vpnSwitch.isChecked() && vpnSwitch.isEnabled());
        assertEquals(0, NativeLib.getStatus());
        assertEquals(0, VpnState.vpnServiceHelper.tunnelState);
        // Stopping the tunnel leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deniedConsentStartsNoTunnel() throws Exception {
        open(2);
        tap(vpnSwitch);
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled consent result starts no connect thread and marks the session as logged out
        // by the user.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        engineSettled();
        assertNull(EngineSession.connectThread);
        assertEquals(0, NativeLib.getStatus());
        assertEquals(0, VpnState.vpnServiceHelper.tunnelState);
        assertTrue(VpnState.getSdkData().mUserLogout);
        // The code re-enables the switch only on a status change, and none comes.
        assertFalse(vpnSwitch.isEnabled());
    }

    @Test
    public void aNetworksIpv6DnsServerIsKeptOutOfTheTunnelUnlessTheTunnelNamesIt() throws Exception {
        // Builds the app's VpnService so that the configurator can query the active network
        // through it.
        ArrayVpnService service = Robolectric.setupService(ArrayVpnService.class);
        ConnectivityManager cm = service.getSystemService(ConnectivityManager.class);
        LinkProperties network = new LinkProperties();
        network.addDnsServer(InetAddress.getByName("2001:db8::53"));
        network.addDnsServer(InetAddress.getByName("2001:db8::54"));
        // The active network offers two IPv6 DNS servers, ::53 and ::54.
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), network);
        VpnTunnelConfigurator c = new VpnTunnelConfigurator();
        c.service = service;
        // Both holders start out wrapping 0; after the call, the routes are read from secondary's
        // target.
        c.primary = new TypedHolder(0);
        c.secondary = new TypedHolder(0);
        // The tunnel's line names only ::53, so ::54 is the network's one server left to keep out.
        c.addIpv6DnsServers(service.new Builder(), "IPv6DnsServers:" + InetAddress.getByName("2001:db8::53").getHostAddress());
        // The unchecked cast assumes the call left a sorted set of prefixes in the holder.
        TreeSet<IpPrefix> routes = (TreeSet<IpPrefix>) ((TypedHolder) c.secondary).target;
        assertEquals(1, routes.size());
        // The prefix address is the server's 16 bytes read as a non-negative BigInteger.
        assertEquals(new BigInteger(1, InetAddress.getByName("2001:db8::54").getAddress()), routes.first().address);
        // The added entry is marked untrusted.
        assertFalse(routes.first().trusted);
    }
}
