/*
 * Tests the settings page of the logged-in MainActivity, built through VpnFragmentTest.loggedIn
 * with VPN type 2. One test reads the device id and user name from the page's binding and copies
 * the id by clicking its row. The other opens the audio mode list, picks its second entry,
 * applies, and reads the stored value from the logging storage's preferences. Each test ends with
 * VpnFragmentTest.stopEngine, which joins the engine threads and clears the shared static state.
 */
package app.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import app.binding.MainTabsBinding;
import app.binding.SettingsScreenBinding;
import download.cache.StorageManager;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.portal.AboutActivityTest;
import net.zenlevik.mobilenow.portal.MainActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account-settings page: user and device id, copying the id, the audio mode. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    @After
    public void reset() throws InterruptedException {
        // Uses the VPN page's teardown because loggedIn sets the same static session data and
        // engine state.
        VpnFragmentTest.stopEngine();
    }

    @Test
    public void showsTheUserAndCopiesTheDeviceId() {
        // Granted before login so that the page can fill in the device id.
        AboutActivityTest.permissionsGranted(); // the device id
        MainActivity activity = VpnFragmentTest.loggedIn(2);
        // Lets posted binding work finish before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsScreenBinding page = (SettingsScreenBinding) activity.settingsPage.binding;
        String deviceId = page.deviceIdText.getText().toString();
        // The id's value is not fixed in the test, so it only has to be present; it is then reused
        // for the clipboard check.
        assertFalse(deviceId.isEmpty());
        // The title comes from the user name that loggedIn put in the SDK data.
        assertEquals("alice", activity.settingsPage.viewModel.title);
        assertTrue(page.hostText.isShown()); // also without the password-change row, which this gateway doesn't offer

        page.deviceIdRow.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must hold exactly the text shown in the row.
        assertEquals(deviceId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.device_id_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChosenAudioModeIsStoredOnApply() {
        MainActivity activity = VpnFragmentTest.loggedIn(2);
        SettingsFragment settings = activity.settingsPage;
        SettingsScreenBinding page = (SettingsScreenBinding) settings.binding;
        // Pager position 2 is selected first, so the page is current when its rows are clicked.
        activity.binding.pager.setCurrentItem(2);
        page.audioModeRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.audioModeList.getVisibility());
        ListAdapter modes = page.audioModeList.getAdapter();
        // The second mode's row is drawn by hand from the list's adapter rather than found on
        // screen.
        View row = modes.getView(1, null, page.audioModeList);
        shadowOf(Looper.getMainLooper()).idle(); // the row's binding runs
        row.performClick();

        ((MainTabsBinding) activity.binding).applyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The value is read from the logging storage's externalDir, cast here to
        // SharedPreferences; -1 means nothing was stored.
        int stored = ((SharedPreferences) StorageManager.loggingInstance.externalDir).getInt("audio_mode", -1);
        assertEquals(((SettingItemViewModel) modes.getItem(1)).value, stored);
        // Applying also closes the mode list.
        assertTrue(page.audioModeList.getVisibility() != View.VISIBLE);
    }
}
