/*
 * Tests the language picker. shownList builds ChangeLanguageActivity, lets its list lay out four
 * rows and keeps the screen in a field. A tapped row stores its code under the "current_lanuage"
 * preference, finishes the picker and starts the next screen, whose strings then follow the stored
 * code.
 */
package net.zenlevik.mobilenow.config;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.core.AppUtils;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.portal.AboutActivity;
import net.zenlevik.mobilenow.portal.PortalList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Choosing the language of the screens. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageActivityTest {
    @After
    public void reset() {
        AppReset.singletons();
    }

    /**
     * Replaced on each shownList call, so the checks that follow always refer to the most recently
     * built picker.
     */
    private ChangeLanguageActivity screen;

    private RecyclerView shownList() {
        screen = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        // Idles the main looper so the RecyclerView binds its rows before the fixed count of four
        // is checked.
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        RecyclerView rows = screen.findViewById(R.id.language_list);
        assertEquals(4, rows.getChildCount());
        return rows;
    }

    /**
     * A row counts as chosen when its check view is VISIBLE.
     */
    private static boolean marked(RecyclerView rows, int n) {
        return rows.getChildAt(n).findViewById(R.id.language_check).getVisibility() == View.VISIBLE;
    }

    @Test
    public void choosingALanguageStoresItMarksItAndTheScreensShowIt() {
        RecyclerView rows = shownList();
        assertEquals("日本語", ((TextView) rows.getChildAt(3).findViewById(R.id.language_name)).getText().toString());
        // Row 3 shows 日本語 and stores the code "JP".
        rows.getChildAt(3).performClick();

        assertEquals("JP", AppUtils.preferences.getString("current_lanuage", ""));
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Builds the screen from the exact intent the picker started, so its title shows which
        // language it loaded.
        PortalList list = Robolectric.buildActivity(PortalList.class, next).setup().get();
        assertEquals("アカウントを追加", ((TextView) list.findViewById(R.id.add_account_title)).getText().toString());

        // A second picker reads the stored choice, so only row 3 should carry the check.
        RecyclerView again = shownList();
        assertTrue(marked(again, 3) && !marked(again, 0) && !marked(again, 1) && !marked(again, 2));
    }

    @Test
    public void eachStoredCodeGivesItsLanguagesStrings() {
        String[][] cases = {{"CN", "添加账户"}, {"TC", "新增帳戶"}, {"EN", "Add account"}};
        for (String[] c : cases) {
            // commit writes the choice at once, before AboutActivity is built and loads its
            // strings; c[0] is used as the failure message to name the case.
            AppUtils.preferencesEditor.putString("current_lanuage", c[0]).commit();
            AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
            assertEquals(c[0], c[1], screen.getString(R.string.add_account));
        }
    }
}
