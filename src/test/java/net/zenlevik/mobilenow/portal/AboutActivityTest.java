package net.zenlevik.mobilenow.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;
import app.core.AppUtils;
import java.time.Year;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The about screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @After
    public void reset() {
        AppReset.singletons();
    }

    private static String text(AboutActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The accounts list asks for its permissions; granting them sets the device id (PermissionHandler.initHwid). */
    public static void permissionsGranted() {
        PortalList list = Robolectric.buildActivity(PortalList.class).setup().get();
        ShadowActivity.PermissionsRequest r = shadowOf(list).getLastRequestedPermission();
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        list.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
    }

    @Test
    public void showsVersionBuildYearAndTheDeviceIdThatCopyPutsOnTheClipboard() throws Exception {
        permissionsGranted();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Runs the work the screen posted to the main looper before any view text is read.
        shadowOf(Looper.getMainLooper()).idle();

        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(version, text(about, R.id.about_version));
        assertEquals("Copyright © 2020-" + Year.now(), text(about, R.id.about_build_time));
        String deviceId = AppUtils.hostAddress;
        // A non-empty id shows that permissionsGranted had its effect before the screen read it.
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, text(about, R.id.about_device_id));

        about.findViewById(R.id.about_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(deviceId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(about.getString(R.string.copy_device_id), ShadowToast.getTextOfLatestToast());
    }
}
