/*
 * Checks the status page of the logged-in screen. Connecting through the VPN page's switch fills
 * the tunnel fields, starts an uptime timer and moves the byte counters; disconnecting drops the
 * timer and clears the counter text. A second test shows that the timer also ends when the
 * fragment is removed. The tests rely on loggedIn's session data, and on engineSettled joining the
 * engine threads before the views are read.
 */
package app.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.portal.MainActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

/** The status page: the tunnel's figures, the uptime timer and the engine's byte counters. */
@RunWith(RobolectricTestRunner.class)
public class StatusFragmentTest {
    @After
    public void reset() throws InterruptedException {
        VpnFragmentTest.stopEngine();
    }

    /**
     * Reads a field from the fragment's own view tree, so the page's view must exist.
     */
    private static String text(MainActivity a, int id) {
        return ((TextView) a.statusPage.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTunnelAndItsUptimeAndBytesMoveWhileConnected() throws Exception {
        MainActivity activity = VpnFragmentTest.loggedIn(2);
        // Before connecting, the address row is hidden.
        assertEquals(View.GONE, activity.statusPage.ipLayout.getVisibility());
        // A null prepare result means consent is already given, so the switch connects without the
        // consent screen.
        ShadowVpnService.setPrepareResult(null);
        VpnFragmentTest.tap(activity.vpnPage.connectionViewModel.binding.switchView);
        VpnFragmentTest.engineSettled();
        StatusFragment status = activity.statusPage;
        assertEquals(View.VISIBLE, status.ipLayout.getVisibility()); // back with the tunnel's address
        assertEquals(View.VISIBLE, status.modeLayout.getVisibility());

        assertEquals(activity.getString(R.string.label_connected), text(activity, R.id.status_value_1));
        // The gateway name is the currentPortal that loggedIn put in the session data.
        assertEquals("localhost", text(activity, R.id.status_value_2));
        assertEquals("10.8.0.2", text(activity, R.id.status_value_3));
        assertEquals("1400", text(activity, R.id.status_value_5));
        assertEquals(activity.getString(R.string.mode_app_proxy), text(activity, R.id.status_value_6));
        // Connecting starts the timer that refreshes the uptime and the counters.
        assertNotNull(status.uptimeTimer);
        String uptime = status.viewModel.connectTime;
        String sent = status.viewModel.bytesSent;

        // A second later (uptime and the engine's counters go by the wall clock), the timer's tick.
        Thread.sleep(1100);
        // Calls the timer's refresh directly instead of waiting for a tick, then idles so that the
        // new text reaches the views.
        status.updateStats();
        shadowOf(Looper.getMainLooper()).idle();
        // Compares the view text with the values captured before the pause; a second of wall time
        // is enough for both to change.
        assertNotEquals(uptime, text(activity, R.id.status_value_4));
        assertNotEquals(sent, text(activity, R.id.status_value_8));

        VpnFragmentTest.tap(activity.vpnPage.connectionViewModel.binding.switchView);
        VpnFragmentTest.engineSettled();
        // Disconnecting drops the timer reference and empties the sent-bytes text.
        assertNull(status.uptimeTimer);
        assertEquals("", text(activity, R.id.status_value_8));
    }

    @Test
    public void theUptimeTimerEndsWithThePagesView() {
        StatusFragment status = VpnFragmentTest.loggedIn(2).statusPage;
        status.startTimer(); // the tunnel came up
        // commitNow removes the fragment at once, so its view teardown has already run before the
        // check.
        status.getParentFragmentManager().beginTransaction().remove(status).commitNow();
        assertNull(status.uptimeTimer);
    }
}
