/*
 * Checks what PortalList does when it starts by itself. It shows only the add-account card, with
 * the tab strip invisible. It requests READ_PHONE_STATE with request code 0, and Back moves the
 * task to the back instead of closing. A second test seeds the icon cache and log databases and
 * waits for the start-up housekeeping to trim them. started() is also the starting point of
 * PortalListAccountsTest.
 */
package net.zenlevik.mobilenow.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import app.cache.IconCacheBrowser;
import app.core2.DatabaseHelper;
import download.cache.StorageManager;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The accounts list as the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class PortalListTest {
    @After
    public void reset() {
        AppReset.singletons();
    }

    /** PortalList as the program starts it; the permission request of its start is taken. */
    static PortalList started() {
        PortalList list = Robolectric.buildActivity(PortalList.class).setup().get();
        // Emptying the start's queued intent means a caller's later getNextStartedActivity returns
        // only what its own clicks launch.
        shadowOf(list).getNextStartedActivity();
        return list;
    }

    @Test
    public void startShowsTheAddAccountCardAsksForPermissionsAndBackMovesTheTaskToTheBack() {
        PortalList list = Robolectric.buildActivity(PortalList.class).setup().get();

        assertEquals(1, list.portalPagerAdapter.getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.add_account_title).getVisibility());
        // one page: the tab strip keeps its space but does not show
        assertEquals(View.INVISIBLE, list.binding.tabLayout.getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains("android.permission.READ_PHONE_STATE"));

        // Back is sent as a raw key-down straight to onKeyDown, so the activity's own key handling
        // decides the outcome.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(list).isTaskMovedToBack());
    }

    @Test
    public void startUpHousekeepingDropsOldIconRowsAndExcessLogs() throws Exception {
        SQLiteDatabase icons = ((DatabaseHelper) IconCacheBrowser.getDatabaseInstance(RuntimeEnvironment.getApplication()).target)
                .getWritableDatabase();
        // 'new' is stamped now, in the same pattern as the fixed 'old' timestamp, so only the old
        // row falls out of the kept window.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        icons.execSQL("INSERT INTO iconCache (iconPackage, inserttime) VALUES ('old', '2020-01-01 00:00:00'), ('new', ?)",
                new Object[] {now});
        SQLiteDatabase logs = ((DatabaseHelper) StorageManager.loggingInstance.dataRoot).getWritableDatabase();
        // The recursive CTE counts i from 1 to 10005 and inserts one level-6 'line' row per step.
        // With 10000 expected after start, the housekeeping must drop 5 rows.
        logs.execSQL("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 10005) "
                + "INSERT INTO log (level, msg) SELECT 6, 'line' FROM n");

        started(); // its start runs the housekeeping on the app's pool (the engine's log level first)
        // The housekeeping runs off the main thread, so this polls up to 400 times at 25 ms, about
        // 10 s, until one icon row is left. If that never happens, the assertions below fail.
        for (int i = 0; i < 400 && DatabaseUtils.queryNumEntries(icons, "iconCache") > 1; i++) {
            Thread.sleep(25);
        }
        assertEquals(0, DatabaseUtils.queryNumEntries(icons, "iconCache", "iconPackage = 'old'"));
        assertEquals(1, DatabaseUtils.queryNumEntries(icons, "iconCache", "iconPackage = 'new'"));
        assertEquals(10000, DatabaseUtils.queryNumEntries(logs, "log"));
    }
}
