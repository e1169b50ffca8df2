package net.zenlevik.mobilenow.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import app.dispatch.TaskRunner;
import java.util.Arrays;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(list).isTaskMovedToBack());
    }

    @Test
    public void startUpHousekeepingRunsThroughWithTheEngine() {
        PortalList list = Robolectric.buildActivity(PortalList.class).setup().get();
        // the pool runs it in the program; here it runs on the test thread so that an Error (a missing engine) fails the test
        new TaskRunner(20, list).run();
    }
}
