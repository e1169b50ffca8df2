/*
 * Drives the EngineCallback stored in EngineSession.engineCallback through its state callbacks
 * under Robolectric. After each call it checks the shared VPNSdkData from VpnState.getSdkData, the
 * title of notification 9000, and the activity that notification's content intent starts. The
 * notified and opens helpers idle the main looper before reading, so notification work posted
 * there has already run. The hand-over test also listens for ACTION_VPN_STATUS local broadcasts
 * and polls connectVPNType, which is reset off the test thread. reset puts back the static
 * stoppedByUser and the singletons after each test.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import app.vpn.EngineSession;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.applist.AppListState;
import app.auth.VPNSdkData;
import app.vpn.VpnState;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.portal.MainActivity;
import net.zenlevik.mobilenow.portal.PortalList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's NativeCallback: the engine's state callbacks as app state, notifications and the hand-over. */
@RunWith(RobolectricTestRunner.class)
public class EngineCallbackTest {
    /**
     * The application Robolectric creates for each test; system services, strings and started
     * activities are all read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        // stoppedByUser is static, and the hand-over test sets it to 1; left set, it would change
        // how a later test's disconnect is handled.
        EngineSession.stoppedByUser = 0;
        AppReset.singletons();
    }

    /**
     * Idles the main looper first so a notification posted from a callback exists, then reads the
     * content title of notification id 9000.
     */
    private String notified() {
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(nm).getNotification(9000)).getContentTitle().toString();
    }

    /** The screen that tapping the notification opens. */
    private String opens() throws Exception {
        // Sends the notification's PendingIntent and takes the next started activity from the
        // application shadow. Robolectric removes each intent as it is read, so each call sees
        // only the activity started by this tap.
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        shadowOf(nm).getNotification(9000).contentIntent.send();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void stateCallbacksSetTheConnectionModeAndNotifyWithTheScreenATapOpens() throws Exception {
        // The cast fails with ClassCastException if the session's callback is some other type.
        EngineCallback engine = (EngineCallback) EngineSession.engineCallback;
        VPNSdkData data = VpnState.getSdkData();
        // Expected status trace: connecting sets 1, connected 2, reconnecting 4, and a connect
        // failure 0.
        engine.onVpnConnecting();
        assertEquals(1, data.mStatus);
        engine.onVpnConnected();
        assertEquals(2, data.mStatus);
        assertEquals(app.getString(2131886762), notified());
        assertEquals(MainActivity.class.getName(), opens());
        engine.onVpnReconnecting();
        assertEquals(4, data.mStatus);
        assertEquals(app.getString(2131886765), notified());
        assertEquals(MainActivity.class.getName(), opens());

        data.isShowNotification = true;
        // The error code 61 passed here must come back unchanged in lastError, and the failure's
        // tap opens PortalList rather than MainActivity.
        engine.onVpnConnectFailed(61);
        assertEquals(0, data.mStatus);
        assertEquals(app.getString(2131886761), notified());
        assertEquals(PortalList.class.getName(), opens());
        assertTrue(data.isFailed); // kept for a screen that resumes later (VpnCallbackStub.dispatchStatus)
        assertEquals(61, data.lastError);
    }

    @Test
    public void aLoginSessionEndingAfterConnectedHandsOverUnlessTheUserStoppedIt() throws Exception {
        EngineCallback engine = (EngineCallback) EngineSession.engineCallback;
        VPNSdkData data = VpnState.getSdkData();
        AppListState.getInstance().gatewayMode = 3; // gateway type 3: the hand-over opens no tunnel
        List<Integer> told = new ArrayList<>(); // what the screens' VPN card is told (VpnFragment)
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getIntExtra("VOD_MSG", 0));
            }
        }, new IntentFilter("ACTION_VPN_STATUS"));
        // Type 1 marks the login session; the first half expects it to go back to 0 once the
        // hand-over task has run.
        data.connectVPNType = 1;
        engine.onVpnConnected();
        engine.onVpnDisconnecting();
        // With no user stop, the disconnect of the login session leaves mStatus at 2, and the
        // receiver gets 2 then 4 only after the looper is idled.
        engine.onVpnDisconnected(0);
        assertEquals(2, data.mStatus); // no disconnect reported
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(2, 4), told); // but no tunnel until the tunnel session connects
        // Polls at most 200 times with 10 ms sleeps, about two seconds, because the reset to 0 is
        // done off the test thread.
        for (int i = 0; i < 200 && data.connectVPNType != 0; i++) Thread.sleep(10);
        assertEquals(0, data.connectVPNType); // VpnStatusTask 0 ran

        // Same start as above, but with stoppedByUser set before the disconnect: mStatus goes to
        // 3, then 0, and a notification whose tap opens PortalList.
        data.connectVPNType = 1;
        engine.onVpnConnected();
        EngineSession.stoppedByUser = 1; // stopped by the user
        engine.onVpnDisconnecting();
        assertEquals(3, data.mStatus);
        engine.onVpnDisconnected(0);
        assertEquals(0, data.mStatus);
        assertEquals(app.getString(2131886764), notified());
        assertEquals(PortalList.class.getName(), opens());
    }

    @Test
    public void freshSdkDataEqualsAndHashesBeforeItsNestedInputsAreSet() {
        // Two default-constructed objects must be equal and hash alike while their later-set
        // fields are still unset, so equals and hashCode have to cope with those unset values.
        assertEquals(new VPNSdkData(), new VPNSdkData());
        assertEquals(new VPNSdkData().hashCode(), new VPNSdkData().hashCode());
    }
}
