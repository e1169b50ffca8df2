/*
 * Drives the VPN page's app list under Robolectric and reads it back. gatewayApps takes the
 * bookmarks line from the gateway description file, and vpnPage loads it into the shared
 * AppListState before building MainActivity. rows and row then read the adapter's items back by
 * rendering each position. The test checks the sectioned top level, opens a folder path two levels
 * deep, and walks back with the page's cancel button. AppListState's static instance and the app
 * singletons are cleared after each test, because Robolectric keeps static fields between tests.
 */
package app.vpn.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import app.applist.AppListState;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.portal.MainActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The published apps on the VPN page: the gateway's list in its sections, and its folders. */
@RunWith(RobolectricTestRunner.class)
public class AppListAdapterTest {
    @After
    public void reset() {
        // The loaded list lives in a static field that survives from one test to the next, so it
        // is cleared here together with the app singletons.
        AppListState.instance = null;
        AppReset.singletons();
    }

    /** The app list the engine stand-in hands to onVpnBookmark (its gateway description's bookmarks line). */
    public static String gatewayApps() throws Exception {
        // The path is relative to the working directory, and the first line that starts with the
        // key wins; everything after the '=' is returned unchanged.
        for (String line : Files.readAllLines(Paths.get("stubs/libvpn/gateway.conf"))) {
            if (line.startsWith("bookmarks=")) return line.substring("bookmarks=".length());
        }
        // A missing key fails the test at once instead of loading an empty list.
        throw new AssertionError("no bookmarks in the gateway description");
    }

    /** The VPN page with the gateway's apps, as the program shows it after connecting. */
    public static MainActivity vpnPage(String apps) throws Exception {
        // Loading comes first so that the page built with the activity sees the apps from its
        // first layout.
        AppListState.getInstance().load(apps);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what the activity posted to the main looper, so the list is drawn before the caller
        // reads it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Each row as the adapter draws it: "# " before a section header. */
    public static List<String> rows(AppListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        // A parent for getView that is never shown; each row is rendered on its own and not
        // attached.
        ListView list = new ListView(adapter.activity);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is drawn even though only its model is read afterwards, at the same index.
            adapter.getView(i, null, list);
            RowViewModel row = adapter.items.get(i);
            // For example, the Desktops header becomes "# Desktops" from its item title, while an
            // ordinary row contributes its summary, such as "Mail".
            rows.add(row.header ? "# " + row.item.title : row.summary);
        }
        return rows;
    }

    /** The clickable row of the item with this title. */
    public static View row(AppListAdapter adapter, String title) {
        ListView list = new ListView(adapter.activity);
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list);
            // Rows are matched by summary, not by item title, and the first match wins.
            if (title.equals(adapter.items.get(i).summary)) {
                // Runs the work posted while drawing the row before its clickable view is handed
                // out.
                ShadowLooper.idleMainLooper();
                return view.findViewById(R.id.app_row);
            }
        }
        // The message lists every row currently drawn, to show what was there instead.
        throw new AssertionError("no row " + title + " in " + rows(adapter));
    }

    @Test
    public void theGatewaysAppsShowInTheirSectionsAndFoldersOpenAndGoBack() throws Exception {
        // The folder path is rewritten with four slashes between Office and Tools; the expected
        // rows show that this still yields just two levels, Office then Tools, with Calculator
        // inside.
        MainActivity activity = vpnPage(gatewayApps() .replace("Folder='Office'", "Folder='Office////Tools'"));
        AppListAdapter adapter = activity.vpnPage.appListAdapter;
        // The top level in order: three section headers, each followed by its items.
        List<String> all = List.of("# Web applications", "Mail", "Wiki", "# Desktops", "Office", "# Applications", "Notes", "Security");
        assertEquals(all, rows(adapter));

        // Clicking a folder replaces the whole list with that folder's contents, without section
        // headers.
        row(adapter, "Office").performClick();
        assertEquals(List.of("Tools"), rows(adapter));
        row(adapter, "Tools").performClick();
        assertEquals(List.of("Calculator"), rows(adapter));

        // The page's cancel button steps back one folder level per click until the full sectioned
        // list returns.
        activity.findViewById(R.id.main_cancel).performClick();
        assertEquals(List.of("Tools"), rows(adapter));
        activity.findViewById(R.id.main_cancel).performClick();
        assertEquals(all, rows(adapter));
    }
}
