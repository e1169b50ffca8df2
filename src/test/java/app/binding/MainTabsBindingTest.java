/*
 * Exercises access-mode selection on the VPN page of a logged-in MainActivity: the card's row
 * opens a list of modes, a row click picks one, and the header's apply button in MainTabsBinding
 * sends it. The tests check the text the page shows and the access_mode value stored in the
 * preferences reached through StorageManager.loggingInstance. They also check the alert each
 * refusal code raises and that an accepted mode rebuilds the tunnel. VpnFragmentTest supplies the
 * login, tap, settling and stop helpers, and stopEngine runs after every test so one test's engine
 * does not carry over into the next.
 */
package app.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import app.vpn.ui.AccessModeViewModel;
import app.vpn.ui.VpnFragment;
import app.vpn.ui.VpnFragmentTest;
import download.cache.StorageManager;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.portal.MainActivity;
import net.zenlevik.vpn.NativeLib;
import net.zenlevik.vpn.ics.ArrayVpnService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

/** The header's apply button on the VPN page: NativeLib.setAccessMode and its result codes. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsBindingTest {
    private MainActivity activity;
    private VpnFragment page;
    private VpnPageBinding card;

    @Before
    public void open() {
        // Every test gets a fresh logged-in screen, and the page and its card binding are read
        // from it.
        activity = VpnFragmentTest.loggedIn(2);
        page = activity.vpnPage;
        card = (VpnPageBinding) page.connectionViewModel.binding;
    }

    @After
    public void reset() throws InterruptedException {
        VpnFragmentTest.stopEngine();
    }

    /** The access-mode row opens the list; a tap on the mode's row picks it; the header's button applies it. */
    private void apply(String mode) {
        // Rows are matched on their AccessModeViewModel's accessMode. getView builds the row, and
        // the looper is idled before the click so the row's binding has run. A mode name with no
        // matching row clicks nothing in the loop.
        card.accessModeRow.performClick();
        ListAdapter modes = card.accessList.getAdapter();
        for (int i = 0; i < modes.getCount(); i++) {
            if (((AccessModeViewModel) modes.getItem(i)).accessMode.equals(mode)) {
                View row = modes.getView(i, null, card.accessList);
                shadowOf(Looper.getMainLooper()).idle(); // the row's binding runs
                row.performClick();
            }
        }
        ((MainTabsBinding) activity.binding).applyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texts(View v) {
        // A TextView, including a Button, returns its own text followed by "|" without descending.
        // Groups concatenate their children depth-first, so a whole dialog window can be searched
        // with contains.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    @Test
    public void theListShowsTheGatewaysModesAndAnAppliedModeIsShownAndStored() {
        card.accessModeRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, card.accessList.getVisibility());
        // The gateway used by loggedIn offers eight modes.
        assertEquals(8, card.accessList.getAdapter().getCount());

        // Applying split then full must leave full shown as "All traffic" and stored, the list
        // closed, and no alert raised.
        apply("split");
        apply("full");
        assertEquals("All traffic", page.accessModeView.getText().toString());
        assertEquals("full", ((SharedPreferences) StorageManager.loggingInstance.externalDir).getString("access_mode", null));
        assertEquals(View.GONE, card.accessList.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedModesShowTheirCodesAlertAndKeepTheMode() {
        int[] codes = {101, 102, 103, 104, 105, 106};
        // Code 102 is expected to show the same message as 101; each other code has its own
        // message.
        int[] messages = {R.string.access_mode_error_101, R.string.access_mode_error_101, R.string.access_mode_error_103,
                R.string.access_mode_error_104, R.string.access_mode_error_105, R.string.access_mode_error_106};
        for (int i = 0; i < codes.length; i++) {
            apply("refuse" + codes[i]);
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            assertTrue(texts(alert.getWindow().getDecorView()).contains(activity.getString(messages[i])));
            alert.dismiss();
            // After each refused apply, the pending mode falls back to the current one, so the
            // next iteration starts from the kept mode.
            assertEquals(page.currentAccessMode, page.pendingAccessMode);
        }
        // Six refusals in a row store nothing.
        assertNull(((SharedPreferences) StorageManager.loggingInstance.externalDir).getString("access_mode", null));
    }

    @Test
    public void codeOneAppliesTheModeAndReconnectsTheTunnel() throws Exception {
        ShadowVpnService.setPrepareResult(null); // consent given earlier
        // Switching on and waiting for the engine to settle gives a running tunnel whose
        // configurator object is kept for comparison.
        VpnFragmentTest.tap(page.connectionViewModel.binding.switchView);
        VpnFragmentTest.engineSettled();
        Object tunnel = ArrayVpnService.instance.configurator;

        apply("split");
        VpnFragmentTest.engineSettled();
        // A different configurator object after the apply shows that the tunnel was rebuilt, not
        // just relabelled.
        assertNotSame(tunnel, ArrayVpnService.instance.configurator);
        assertEquals(2, NativeLib.getStatus());
        assertEquals(MainActivity.statusConnected, page.connectionViewModel.title);
        assertEquals("Company networks", page.accessModeView.getText().toString());
        // The stop's disconnect reaches the screen after the new tunnel started: the screen stays.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
