/*
 * Drives the accounts list through its screens. Each test starts from PortalListTest.started() and
 * adds accounts by clicking the add button, then filling in the AddNewAccount screen that the
 * click starts. It then acts on the pager's front card or on the manage menu. Results are checked
 * on screen (page count, page titles, current item) and in storage, both by raw SQL on the
 * accounts table and through the portal and user content providers. AppReset.singletons() runs
 * after every test.
 */
package net.zenlevik.mobilenow.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.core2.DatabaseHelper;
import contract.PortalContract;
import contract.UserContract;
import download.cache.StorageManager;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.config.ChangeLanguageActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Deleting and choosing accounts on the accounts list, and its manage menu. */
@RunWith(RobolectricTestRunner.class)
public class PortalListAccountsTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own freshly started
     * list.
     */
    private final PortalList list = PortalListTest.started();

    @After
    public void reset() {
        AppReset.singletons();
    }

    /**
     * Passing a null port tells the four-argument form to leave the port field as the form filled
     * it.
     */
    private void add(String name, String host, String user) {
        add(name, host, user, null);
    }

    /**
     * Follows the user's path. The add click queues an AddNewAccount intent, which is taken from
     * the list's shadow and built into a live activity. After saving, idling the main looper runs
     * the work the save posted before the caller asserts.
     */
    private void add(String name, String host, String user, String port) {
        list.findViewById(R.id.add_portal).performClick();
        AddNewAccount form = Robolectric.buildActivity(AddNewAccount.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The port is typed only when one is given, and before the other fields.
        if (port != null) ((TextView) form.findViewById(R.id.port)).setText(port);
        ((TextView) form.findViewById(R.id.portal_name)).setText(name);
        ((TextView) form.findViewById(R.id.host)).setText(host);
        ((TextView) form.findViewById(R.id.user_name)).setText(user);
        form.findViewById(R.id.add_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The control on the card in front (the pager keeps its neighbours' cards too). */
    private View shown(int id) {
        // isShown needs the view and every ancestor to be visible, so controls on the neighbours'
        // cards are skipped. The first visible match in child order is returned.
        ViewGroup pager = list.binding.viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        throw new AssertionError("no card in front");
    }

    /**
     * Counts rows by querying the program's database directly rather than through a provider.
     * Try-with-resources closes the cursor.
     */
    private static int count(String sql) {
        try (Cursor c = ((DatabaseHelper) StorageManager.instance.dataRoot).getReadableDatabase().rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    /**
     * Counts rows as other components see them: through the content resolver, with no projection
     * or filter.
     */
    private int providerCount(android.net.Uri uri) {
        try (Cursor c = list.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void deleteAsksFirstCancelKeepsTheAccountAndOkRemovesItsRowsAndCard() {
        add("Office", "gw.example.test", "alice");
        add("Lab", "lab.example.test", "bob");
        // Two accounts plus the add-account card make three pages.
        assertEquals(3, list.portalPagerAdapter.getCount());

        // The front card is Lab, the newest, because the pager stands on the last added card (item
        // 2, as the restart test shows).
        shown(R.id.account_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.delete_account_question),
                ((TextView) confirm.findViewById(R.id.alert_message)).getText().toString());
        // Cancel must leave both the table rows and the pages unchanged.
        confirm.findViewById(R.id.alert_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count("select * from accounts"));
        assertEquals(3, list.portalPagerAdapter.getCount());

        shown(R.id.account_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After OK only Lab's row is gone. One portal row and one user row remain, and Office
        // stays at page 1 behind the add card at page 0.
        assertEquals(1, count("select * from accounts where portal_name = 'Office'"));
        assertEquals(0, count("select * from accounts where portal_name = 'Lab'"));
        assertEquals(1, providerCount(PortalContract.CONTENT_URI));
        assertEquals(1, providerCount(UserContract.CONTENT_URI));
        assertEquals(2, list.portalPagerAdapter.getCount());
        assertEquals("Office", list.portalPagerAdapter.getPageTitle(1));
    }

    @Test
    public void deletingOneOfTwoAccountsOnAHostKeepsTheOthersPortalRow() {
        add("Office", "gw.example.test", "alice");
        add("Office2", "gw.example.test", "bob", "8443");
        // Both accounts use the same host, the second on port 8443, and they share a single portal
        // row.
        assertEquals(1, providerCount(PortalContract.CONTENT_URI));
        // This deletes the front account, Office2. The portal row must stay for Office, while its
        // user row goes.
        shown(R.id.account_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, providerCount(PortalContract.CONTENT_URI));
        assertEquals(1, providerCount(UserContract.CONTENT_URI));
    }

    @Test
    public void theChosenAccountIsStoredAndShownAgainAfterARestart() {
        add("Office", "gw.example.test", "alice");
        add("Lab", "lab.example.test", "bob");
        // After each add the pager stands on the newest card: item 2 of 0..2.
        assertEquals(2, list.binding.viewPager.getCurrentItem());

        list.binding.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // currentPosition follows the page change only once the looper has run.
        assertEquals(1, list.currentPosition);

        // A list built from scratch must open on the stored choice, Office at item 1, not on the
        // newest card.
        PortalList again = Robolectric.buildActivity(PortalList.class).setup().get();
        assertEquals(1, again.binding.viewPager.getCurrentItem());
        assertEquals("Office", again.portalPagerAdapter.getPageTitle(again.binding.viewPager.getCurrentItem()));
    }

    @Test
    public void theManageMenuOffersLogAboutAndLanguage() {
        // screens[i] is the activity that rows[i] must start; the two arrays are paired by index.
        Class<?>[] screens = {LogActivity.class, AboutActivity.class, ChangeLanguageActivity.class};
        int[] rows = {R.id.menu_log, R.id.menu_about, R.id.menu_language};
        for (int i = 0; i < rows.length; i++) {
            // The menu is reopened each round because choosing a row must close it, which the last
            // assertion checks.
            list.findViewById(R.id.portal_menu).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            PopupWindow popup = list.portalPopup;
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(rows[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // start its own click made.
            Intent started = shadowOf(list).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertFalse(popup.isShowing());
        }
    }
}
