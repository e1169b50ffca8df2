/*
 * Checks the privacy-agreement gate of FirstActivity. On first launch it shows an agreement
 * dialog. Accepting it stores a boolean preference, closes the dialog, and one second later starts
 * PortalList and finishes; declining it shows a second notice and stays. When the preference is
 * already set, no dialog appears and PortalList still opens after the delay.
 */
package net.zenlevik.mobilenow.portal;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import app.compat.TypedHolder;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The privacy-agreement gate of the launcher. */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
    @After
    public void reset() {
        // The agreement is stored in the TypedHolder singleton, so clearing singletons keeps one
        // test's answer from reaching the next.
        AppReset.singletons();
    }

    private static boolean agreed() {
        // Reads the same key that FirstActivity writes on accept.
        return TypedHolder.getInstance().getBooleanPref("IS_AGREE_PRIVACY_AGREEMENT");
    }

    @Test
    public void acceptStoresTheAgreementAndOpensTheAccountsListASecondLater() {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());

        // Clicking LinearLayout01 acts as the accept button.
        agreement.findViewById(R.id.LinearLayout01).performClick();
        assertFalse(agreement.isShowing());
        assertTrue(agreed());
        // Idling 999 ms and then 1 ms pins the delay at exactly 1000 ms: nothing has started at
        // 999 ms and PortalList starts at 1000 ms.
        ShadowLooper.idleMainLooper(999, MILLISECONDS);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertEquals(PortalList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineShowsTheNoticeAndStays() {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();

        // Clicking LinearLayout02 acts as decline and opens a second, different dialog.
        agreement.findViewById(R.id.LinearLayout02).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotSame(agreement, notice);
        assertTrue(notice.isShowing());
        assertFalse(agreed());
        // 2000 ms is well past the accept delay, yet nothing starts and the screen stays open.
        ShadowLooper.idleMainLooper(2000, MILLISECONDS);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anAcceptedAgreementIsNotAskedAgain() {
        // The preference is set before the activity is created, so the gate is skipped on create.
        TypedHolder.getInstance().putBooleanPref("IS_AGREE_PRIVACY_AGREEMENT", true);
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertEquals(PortalList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
