/*
 * Drives the download of a native app that is not installed, under Robolectric, through its list
 * row. Setup builds the VPN page from the gateway app list and takes the first child of the native
 * folder. tapButton presses that row's button, and await delivers started DownloadService intents
 * and pumps the main looper until a condition holds. The stub server's stall flag holds a download
 * partway so the mid-download row can be checked, and a nonzero failures count makes a download
 * fail. reset puts these statics and the app-list singleton back so no test leaks state into the
 * next.
 */
package app.applist;

import static app.vpn.ui.AppListAdapterTest.gatewayApps;
import static app.vpn.ui.AppListAdapterTest.row;
import static app.vpn.ui.AppListAdapterTest.rows;
import static app.vpn.ui.AppListAdapterTest.vpnPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.service.notification.StatusBarNotification;
import android.view.View;
import app.vpn.ui.RowViewModel;
import app.vpn.ui.AppListAdapter;
import download.cache.DataUtils;
import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.downloader.provider.DownloadService;
import net.zenlevik.mobilenow.stub.AppServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A native app that is not installed: downloaded (progress in its row), then handed to the installer; failure, retry, cancel. */
@RunWith(RobolectricTestRunner.class)
public class NativeAppDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built lazily in await from the first start intent the app sends, then reused so every later
     * intent reaches the same service instance.
     */
    private ServiceController<DownloadService> service;
    private AppListAdapter adapter;
    private NativeApp notes;

    @Before
    public void page() throws Exception {
        AppServer.start();
        // The download is written to public external storage, so storage must read as mounted and
        // the public directory must point at a real path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath()); // as on a device
        adapter = vpnPage(gatewayApps()).vpnPage.appListAdapter;
        // Child 0 of the native folder is the app whose row the tests find by the name Notes.
        notes = (NativeApp) ((AppFolder) AppListState.getInstance().nativeFolder).getChild(0);
    }

    @After
    public void reset() {
        // These statics outlive a test; clearing them keeps a stalled or failing stub server from
        // affecting the next test.
        AppServer.failures = 0;
        AppServer.stall = false;
        AppListState.instance = null;
        AppReset.singletons();
    }

    /** The row's install / cancel button, as the user taps it (a second tap counts after the code's 500 ms guard). */
    private void tapButton() {
        row(adapter, "Notes").findViewById(R.id.app_name_button).performClick();
        // Moving the main looper's clock 600 ms, past the 500 ms guard, keeps a following
        // tapButton from being dropped as a double tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Runs the host (DownloadService as the provider starts it) and redraws the list until done (bounded). */
    private void await(BooleanSupplier done) throws InterruptedException {
        // The download runs on background threads, so the loop waits in real time, sleeping 20 ms
        // a round, and fails after 20 s.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Every intent queued since the last round is handed to onStartCommand with flags 0
            // and startId 1.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (service == null) service = Robolectric.buildService(DownloadService.class, i).create();
                service.startCommand(0, 1);
            }
            ShadowLooper.idleMainLooper();
            // Rebinding the rows refreshes the listRow fields that the done conditions read.
            rows(adapter);
        }
    }

    /** Rows of the downloads table (all, or the one download). */
    private int downloads(long... id) {
        // No id counts every row; an id such as 7 gives the clause "_id = 7", which matches at
        // most that download.
        String where = id.length == 0 ? null : "_id = " + id[0];
        try (Cursor cursor = app.getContentResolver().query(DataUtils.contentUri, null, where, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void theDownloadShowsItsProgressInTheRowAndThenTheApkGoesToTheInstaller() throws Exception {
        // With the server stalled the row can be checked mid-download: 4.0KB of 64.0KB is 6.25
        // percent, shown as 6%.
        AppServer.stall = true;
        tapButton();
        await(() -> "6%".equals(notes.listRow.detail));
        RowViewModel row = notes.listRow;
        assertTrue(row.downloading);
        assertEquals("Cancel", row.statusText);
        assertEquals("4.0KB/64.0KB", row.sizeText);
        Set<String> shown = new HashSet<>(); // the service's notification and the download's
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            shown.add(n.getNotification().extras.getCharSequence("android.title") + " / " + n.getNotification().extras.getCharSequence("android.text"));
        }
        // Two notifications are expected: the service's own and one for the download, whose text
        // repeats the row's size text.
        assertEquals(Set.of("Downloads / Downloading applications", "Notes / 4.0KB/64.0KB"), shown);
        AppServer.stall = false;

        // Clearing stall lets the download finish, and the install intent appearing is the sign
        // that it has.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString(), install.getDataString().startsWith("content://net.zenlevik.mobilenow.fileprovider/download/"));
        File apk = new File(notes.uri.getPath());
        // The stored file must have the full size the stub server sends, so a truncated download
        // would fail here.
        assertEquals(AppServer.APK_SIZE, apk.length());
        assertFalse(row.downloading);
        assertEquals(null, notes.downloadState);

        // The table's row count before the second tap; an unchanged count after it shows that no
        // new download was queued.
        int rows = downloads();
        tapButton(); // downloaded already: the same file goes to the installer again, nothing is fetched
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(rows, downloads());
    }

    @Test
    public void aFailedDownloadIsMarkedAndRetriedAndARunningOneIsCancelled() throws Exception {
        AppServer.failures = 1;
        tapButton();
        // After the failed fetch the row is marked failed and its button offers Install again.
        await(() -> notes.listRow.failed);
        assertEquals("Install", notes.listRow.statusText);

        AppServer.stall = true;
        tapButton(); // retry: a new download
        // Requiring failed to be cleared as well ties the 6% to the new download rather than to
        // the failed one.
        await(() -> "6%".equals(notes.listRow.detail) && !notes.listRow.failed);
        // The file and id are captured before the cancel, because the cancel clears downloadState.
        File apk = new File(notes.uri.getPath());
        long id = notes.downloadState.downloadId;
        tapButton(); // cancel
        // The cancel goes through the service, so both the cleared state and the removed table row
        // are awaited.
        await(() -> notes.downloadState == null && downloads(id) == 0);
        assertFalse(notes.listRow.downloading);
        assertFalse(apk.exists());
        assertEquals("Install", notes.listRow.statusText);
        // A cancelled download must not reach the installer.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
