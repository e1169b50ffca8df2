/*
 * Checks how PortalList's VPN listener reacts to failed connects. The test builds the activity,
 * takes the listener from its pager adapter, and feeds in error codes one after another, reading
 * the message of whatever dialog each one raised. The busy flag carries a one-time silence from
 * the user's cancel, so the order of the calls matters. The controller is torn down and the
 * singletons are reset after the test.
 */
package app.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.portal.PortalList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** PortalList's answer to a failed connect, by the engine's code. */
@RunWith(RobolectricTestRunner.class)
public class PortalVpnListenerTest {
    /**
     * Kept in a field so that the teardown pauses, stops and destroys the same activity.
     */
    private ActivityController<PortalList> controller;

    @After
    public void reset() {
        controller.pause().stop().destroy();
        AppReset.singletons();
    }

    private static String shown(int id) {
        // Runs posted work so that a dialog shown by the listener is on screen before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // No dialog, or a latest dialog that is no longer showing, counts as nothing shown and
        // yields null.
        TextView v = d == null || !d.isShowing() ? null : (TextView) d.findViewById(id);
        // Dismissing makes this dialog fail the isShowing check, so a later call that raises
        // nothing reads null instead of this message.
        if (d != null) d.dismiss();
        return v == null ? null : v.getText().toString();
    }

    @Test
    public void failureCodesChooseNoAlertTheGatewaysTextOrTheCertificateDialog() {
        controller = Robolectric.buildActivity(PortalList.class).setup();
        PortalVpnListener listener = controller.get().portalPagerAdapter.vpnListener;

        listener.onVpnConnectFailed(41); // the gateway's cancel: silent
        assertNull(shown(R.id.alert_message));
        listener.busy = true; // the user cancelled: silent, once
        // Code 61 is the same code that raises an alert below, so the silence here comes from busy
        // alone.
        listener.onVpnConnectFailed(61);
        assertNull(shown(R.id.alert_message));
        // The flag is used up by the failure it silenced.
        assertFalse(listener.busy);

        listener.onVpnConnectFailed(61);
        // With busy cleared, the alert shows the second entry of the engine's message for this
        // code.
        assertEquals(vpn.sdk.VpnState.getErrorMessage(61)[1], shown(R.id.alert_message));
        listener.onVpnConnectFailed(68); // a certificate error the engine reports: no way on
        assertEquals(controller.get().getString(R.string.cert_error_68), shown(R.id.alert_message));
        listener.onVpnConnectFailed(77); // the probe's: continue / don't verify again
        // Checked before shown() dismisses it: this dialog carries the trust checkbox, and its
        // text sits in dialog_message, not alert_message.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.cert_trust_check).isShown());
        assertEquals(controller.get().getString(R.string.cert_error_77), shown(R.id.dialog_message));
    }
}
