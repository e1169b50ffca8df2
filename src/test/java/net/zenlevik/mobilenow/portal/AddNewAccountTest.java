/*
 * Tests adding and editing accounts through the accounts list and the account form. Each test gets
 * a fresh list from PortalListTest.started, and openForm presses its add button and builds
 * AddNewAccount from the intent it started. save clicks and idles. The checks read the accounts
 * table through rows, the portal and user content providers through provider, and the list's pager
 * and tabs. A validation failure shows an alert and writes no rows.
 */
package net.zenlevik.mobilenow.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import app.core2.DatabaseHelper;
import contract.PortalContract;
import contract.UserContract;
import download.cache.StorageManager;
import java.util.ArrayList;
import java.util.List;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Adding and editing an account through the accounts list and the account form. */
@RunWith(RobolectricTestRunner.class)
public class AddNewAccountTest {
    /**
     * JUnit builds a new instance per test, so each test starts from its own list, and AppReset
     * clears the shared state afterwards.
     */
    private final PortalList list = PortalListTest.started();

    @After
    public void reset() {
        AppReset.singletons();
    }

    /** The add button of the accounts list opens the form as the list starts it. */
    private AddNewAccount openForm() {
        list.findViewById(R.id.add_portal).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        AddNewAccount form = Robolectric.buildActivity(AddNewAccount.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    private static void type(AddNewAccount form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /**
     * Sends a down and up touch pair at the view's centre, rather than performClick, then idles so
     * that the listeners on the switch have run.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(AddNewAccount form) {
        form.findViewById(R.id.add_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AddNewAccount filled(AddNewAccount form, String name, String host, String user, String port) {
        type(form, R.id.portal_name, name);
        type(form, R.id.host, host);
        type(form, R.id.user_name, user);
        type(form, R.id.port, port);
        return form;
    }

    /**
     * Turns each row into one string with its columns joined by "|", for example
     * "gw.example.test:443|alice"; a null column appears as the text "null".
     */
    private static List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        try (Cursor c = ((DatabaseHelper) StorageManager.instance.dataRoot).getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder s = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) s.append(i == 0 ? "" : "|").append(c.getString(i));
                out.add(s.toString());
            }
        }
        return out;
    }

    /**
     * Queries a single column through the list's content resolver and returns one string per row.
     */
    private List<String> provider(android.net.Uri uri, String column) {
        List<String> out = new ArrayList<>();
        try (Cursor c = list.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.alert_message)).getText().toString();
    }

    @Test
    public void savingANewAccountWritesItsRowsAndTheListShowsItsCardAndTabs() {
        // The host is given with an https scheme, and the stored url drops the scheme and adds the
        // port: "gw.example.test:8443".
        AddNewAccount form = filled(openForm(), "Office", "https://gw.example.test", "alice", "8443");
        save(form);

        assertTrue(form.isFinishing());
        // The untouched switches save as isstartvpn 1 and enable_web_sso 1, with every other flag
        // 0.
        assertEquals(List.of("gw.example.test:8443|alice|Office|8443|1|0|0|0|1|0"), rows("select url, uname, portal_name, port,"
                + " isstartvpn, enable_syferlock, save_password, show_login_window, enable_web_sso, enable_web_auth from accounts"));
        assertEquals(List.of("gw.example.test"), provider(PortalContract.CONTENT_URI, "portal"));
        assertEquals(List.of("alice"), provider(UserContract.CONTENT_URI, "user_value"));
        // The new account adds a second page with "Office" as the title at index 1, and the tab
        // bar becomes visible.
        assertEquals(2, list.portalPagerAdapter.getCount());
        assertEquals("Office", list.portalPagerAdapter.getPageTitle(1));
        assertEquals(View.VISIBLE, list.binding.tabLayout.getVisibility());
    }

    @Test
    public void theSwitchesAreStoredAndWebAuthAndGridPinExcludeEachOther() {
        AddNewAccount form = filled(openForm(), "Lab", "lab.example.test", "bob", "443");
        tap(form.findViewById(R.id.switch_start_vpn));
        tap(form.findViewById(R.id.switch_save_password));
        tap(form.findViewById(R.id.switch_show_login_window));
        tap(form.findViewById(R.id.switch_web_sso));
        tap(form.findViewById(R.id.switch_web_auth));
        // Turning web auth on sets localDbEnabled, and turning grid pin on then sets smxEnabled,
        // clears localDbEnabled and unchecks web auth.
        assertTrue(form.formModel.localDbEnabled);
        tap(form.findViewById(R.id.switch_grid_pin));
        assertTrue(form.formModel.smxEnabled);
        assertFalse(form.formModel.localDbEnabled);
        assertFalse(((ShSwitchView) form.findViewById(R.id.switch_web_auth)).isChecked());
        save(form);

        // Each tap flips a default: start vpn 1 to 0, grid pin 0 to 1, save password 0 to 1, login
        // window 0 to 1, web sso 1 to 0, while web auth ends at 0 after grid pin cleared it.
        assertEquals(List.of("0|1|1|1|0|0"), rows("select isstartvpn, enable_syferlock, save_password, show_login_window,"
                + " enable_web_sso, enable_web_auth from accounts"));
    }

    @Test
    public void eachSaveCheckShowsItsMessageAndWritesNothing() {
        // Each case holds name, host, port and the expected string resource name; the ports 0,
        // 65536 and "44x" are all refused, while 443 and 8443 pass in other tests.
        String[][] cases = {
            {"", "gw.example.test", "443", "portal_name_required"},
            {"Office", "  ", "443", "host_required"},
            {"Office", "gw.example.test", "", "invalid_port"},
            {"Office", "gw.example.test", "0", "invalid_port"},
            {"Office", "gw.example.test", "65536", "invalid_port"},
            {"Office", "gw.example.test", "44x", "invalid_port"},
        };
        AddNewAccount form = openForm();
        for (String[] c : cases) {
            filled(form, c[0], c[1], "alice", c[2]);
            save(form);
            // Looks up the resource id by name, so that the dialog text is compared with that
            // string and the name serves as the failure message.
            int id = list.getResources().getIdentifier(c[3], "string", list.getPackageName());
            assertEquals(c[3], list.getString(id), dialogMessage());
            // The alert is dismissed so the same form can be refilled for the next case.
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertFalse(form.isFinishing());
        assertEquals(List.of(), rows("select url from accounts"));
        assertEquals(List.of(), provider(UserContract.CONTENT_URI, "user_value"));
    }

    @Test
    public void anAccountOnTheSameHostAndPortIsRefusedAndCancelLeavesNothing() {
        save(filled(openForm(), "Office", "gw.example.test", "alice", "443"));
        AddNewAccount again = filled(openForm(), "Second", "http://gw.example.test", "bob", "443");
        save(again);
        assertEquals(list.getString(R.string.account_exists), dialogMessage());
        assertFalse(again.isFinishing());

        AddNewAccount cancelled = filled(openForm(), "Lab", "lab.example.test", "carol", "443");
        cancelled.findViewById(R.id.add_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(List.of("gw.example.test:443"), rows("select url from accounts"));
        assertEquals(List.of("alice"), provider(UserContract.CONTENT_URI, "user_value"));
        // Neither the refused form nor the cancelled form adds a page, so the count stays at the
        // two pages from the first save.
        assertEquals(2, list.portalPagerAdapter.getCount());
    }

    @Test
    public void theProviderCountsTheRowsItUpdatesAndDeletes() {
        save(filled(openForm(), "Office", "gw.example.test", "alice", "443"));
        save(filled(openForm(), "Lab", "gw.example.test", "bob", "8443"));
        ContentValues values = new ContentValues();
        values.put("login_type", 1);
        // With no selection, the update reaches both user rows, and the provider reports 2.
        assertEquals(2, list.getContentResolver().update(UserContract.CONTENT_URI, values, null, null));
        // Both accounts share this host, and the delete by portal reports one row.
        assertEquals(1, list.getContentResolver().delete(PortalContract.CONTENT_URI, "portal = ?", new String[]{"gw.example.test"}));
    }

    @Test
    public void editingShowsTheStoredValuesAndUpdatesTheSameRows() {
        save(filled(openForm(), "Office", "gw.example.test", "alice", "8443"));
        // The edit control on the list's card starts the form with a user_id extra for the saved
        // account.
        list.findViewById(R.id.account_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        AddNewAccount form = Robolectric.buildActivity(AddNewAccount.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Office", ((TextView) form.findViewById(R.id.portal_name)).getText().toString());
        // In edit mode the account name is shown but cannot be changed.
        assertFalse(form.findViewById(R.id.portal_name).isEnabled());
        assertEquals("gw.example.test", ((TextView) form.findViewById(R.id.host)).getText().toString());
        assertEquals("alice", ((TextView) form.findViewById(R.id.user_name)).getText().toString());
        assertEquals("8443", ((TextView) form.findViewById(R.id.port)).getText().toString());
        assertTrue(((ShSwitchView) form.findViewById(R.id.switch_start_vpn)).isChecked());
        assertTrue(((ShSwitchView) form.findViewById(R.id.switch_web_sso)).isChecked());

        type(form, R.id.host, "https://gw2.example.test");
        type(form, R.id.user_name, "bob");
        type(form, R.id.port, "9443");
        tap(form.findViewById(R.id.switch_save_password));
        save(form);

        assertTrue(form.isFinishing());
        // The same userId shows that the save updated the existing row in place, and save_password
        // is now 1 after the tap.
        assertEquals(List.of(edit.getIntExtra("user_id", -1) + "|gw2.example.test:9443|bob|Office|9443|1"),
                rows("select userId, url, uname, portal_name, port, save_password from accounts"));
        assertEquals(List.of("gw2.example.test"), provider(PortalContract.CONTENT_URI, "portal"));
        assertEquals(List.of("bob"), provider(UserContract.CONTENT_URI, "user_value"));
        // The list's card shows the new host once the form has finished.
        assertEquals("gw2.example.test", ((TextView) list.findViewById(R.id.account_user)).getText().toString());
    }
}
