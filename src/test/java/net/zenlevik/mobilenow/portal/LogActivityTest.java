/*
 * Robolectric tests of LogActivity: each test gets a freshly built activity, clicks its views by
 * id and idles the main looper after each click, so posted work has run before asserting. The
 * tests cover choosing a log level from the list with save or cancel, the SDK-log switch, and
 * sharing the logs as a zip through a chooser. Teardown resets the singletons so a stored level or
 * preference does not carry over to the next test.
 */
package net.zenlevik.mobilenow.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import app.core.AppUtils;
import app.permission.CrashLogHandler;
import download.cache.StorageManager;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The log screen: log level, SDK-log switch and sharing the logs. */
@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {
    /**
     * Tests read the activity's fields logLevel and isOpen directly, besides its views.
     */
    private LogActivity log;

    @Before
    public void start() {
        log = Robolectric.buildActivity(LogActivity.class).setup().get();
        // Runs work that creation posted to the main looper before any test step.
        idle();
    }

    @After
    public void reset() {
        AppReset.singletons();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        log.findViewById(id).performClick();
        idle();
    }

    /** Opens the level list and taps its row n. */
    private void chooseRow(int n) {
        click(R.id.log_level_row);
        ListView rows = log.findViewById(R.id.log_level_list);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // Without a layout pass the ListView has no child views; populateItems creates them so
        // getChildAt(n) finds the row.
        shadowOf(rows).populateItems();
        idle();
        rows.getChildAt(n).performClick();
        idle();
    }

    @Test
    public void aLevelChosenFromTheListIsSavedInTheSettingsTable() {
        // Row 0 is expected to save level 2, and row 1 gives 3 in the cancel test.
        chooseRow(0);
        click(R.id.log_save);

        assertEquals(2, StorageManager.instance.getLogLevel());
        assertEquals(View.GONE, log.findViewById(R.id.log_level_list).getVisibility());
    }

    @Test
    public void cancelKeepsTheStoredLevel() {
        int stored = StorageManager.instance.getLogLevel();
        chooseRow(1);
        // Picking a row alone already changes the activity's logLevel, before any button.
        assertEquals(3, log.logLevel);
        click(R.id.log_cancel);

        assertEquals(stored, StorageManager.instance.getLogLevel());
        // Cancel puts the field back to the stored level, not just the settings table.
        assertEquals(stored, log.logLevel);
        assertEquals(View.GONE, log.findViewById(R.id.log_level_list).getVisibility());
    }

    @Test
    public void theSdkLogSwitchStoresItsState() {
        View toggle = log.findViewById(R.id.verbose_logging);
        // It starts checked, so one tap turns it off.
        assertTrue(((ShSwitchView) toggle).isChecked());
        long t = SystemClock.uptimeMillis();
        // The switch is driven by a raw down/up touch pair at the same point, 10 ms apart.
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));

        assertFalse(log.isOpen);
        // The default of true means this passes only if false was actually stored.
        assertFalse(AppUtils.preferences.getBoolean("IS_OPEN_SDK_LOG", true));
    }

    @Test
    public void shareZipsTheLogsAndOffersThemToAShareChooser() throws Exception {
        // The share is expected to go through external storage, so it is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File crash = new File(CrashLogHandler.instance.getLogDir(), "crash.log");
        // A known crash log gives the zip an entry that the test can look for.
        Files.writeString(crash.toPath(), "java.lang.IllegalStateException: boom");
        click(R.id.log_share);

        Intent chooser = shadowOf(log).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(log.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertEquals("net.zenlevik.mobilenow.fileprovider", streams.get(0).getAuthority());
        List<String> entries = new ArrayList<>();
        // The file read back is the one in the log directory named by the URI's last segment.
        assertEquals("arraylog.zip", streams.get(0).getLastPathSegment());
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(CrashLogHandler.instance.getLogFile("arraylog.zip")))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.add(e.getName());
        }
        // The entry list is the failure message, so a failing run shows what the zip held.
        assertTrue(entries.toString(), entries.contains("crash.log"));
    }
}
