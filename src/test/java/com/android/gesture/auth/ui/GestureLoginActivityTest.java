/*
 * Drives the gesture screen with touch drags on its 3 x 3 grid. open passes the operation type and
 * the stored pattern hash as intent extras, and records each result as code:data. Setting a
 * pattern takes two equal drawings and reports the MD5 of the cell digits; verifying compares the
 * drawing against the hash given. The static result and help callbacks are cleared after each
 * test.
 */
package com.android.gesture.auth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gesture screen: a pattern is set by drawing it twice, and verified against the stored one. */
@RunWith(RobolectricTestRunner.class)
public class GestureLoginActivityTest {
    /**
     * Each result as "code:data", in the order reported.
     */
    private final List<String> results = new ArrayList<>();

    @After
    public void reset() {
        GestureLoginActivity.resultCallback = null;
        GestureLoginActivity.helpClickListener = null;
        AppReset.singletons();
    }

    private GestureLoginActivity open(String type, String old) {
        GestureLoginActivity.resultCallback = (code, data) -> results.add(code + ":" + data);
        // The extra keys and values are passed exactly as the screen reads them, mixed case
        // included.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GestureLoginActivity.class)
                .putExtra("GESTURE_OPERATIon_TYPE", type).putExtra("GESTURE_OLD_PASSWORD", old);
        return Robolectric.buildActivity(GestureLoginActivity.class, i).setup().get();
    }

    /** A drag through the cells (row * 3 + column) of the 300 x 300 grid. */
    private static void draw(View grid, int... cells) {
        // The first cell is the down event, the last is the up event, and every cell between is a
        // move.
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == cells.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Touches each cell's centre: cell 5 is row 1, column 2, so x = 50 + 200 = 250 and y =
            // 50 + 100 = 150; event times are just the index.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, i, action, 50 + 100 * (cells[i] % 3), 50 + 100 * (cells[i] / 3), 0));
        }
    }

    @Test
    public void setThenVerifyRefusesAnotherPatternAndAcceptsTheStoredOne() {
        GestureLoginActivity set = open("GESTURE_OPERATIon_TYPE_SET", "");
        View grid = set.findViewById(R.id.view);
        // The cell arithmetic in draw needs the grid laid out 300 pixels wide.
        assertEquals(300, grid.getWidth());
        draw(grid, 0, 1, 2, 5);
        draw(grid, 0, 1, 2, 5);
        // The reported hash is taken over the cells' digits, joined in drawing order.
        String md5 = LockPatternUtils.getMD5("0125");
        assertEquals("0:" + md5, results.get(0));
        assertTrue(set.isFinishing());

        GestureLoginActivity wrong = open("GESTURE_OPERATIon_TYPE_VERIFY", md5);
        draw(wrong.findViewById(R.id.view), 0, 3, 6, 7);
        // Verifying also takes two drawings here; a wrong pattern reports -1 with empty data.
        draw(wrong.findViewById(R.id.view), 0, 3, 6, 7);
        assertEquals("-1:", results.get(1));

        GestureLoginActivity right = open("GESTURE_OPERATIon_TYPE_VERIFY", md5);
        draw(right.findViewById(R.id.view), 0, 1, 2, 5);
        draw(right.findViewById(R.id.view), 0, 1, 2, 5);
        assertEquals("0:" + md5, results.get(2));
    }

    @Test
    public void backWithNoWaitingLoginCloses() {
        GestureLoginActivity set = open("GESTURE_OPERATIon_TYPE_SET", "");
        // With no callback waiting, back only closes the screen.
        GestureLoginActivity.resultCallback = null;
        set.onBackPressed();
        assertTrue(set.isFinishing());
    }

    @Test
    public void shortOrUnequalDrawingsReportNothingWhileSetting() {
        GestureLoginActivity set = open("GESTURE_OPERATIon_TYPE_SET", "");
        View grid = set.findViewById(R.id.view);
        // Three cells are too few: they show the error message instead of counting as a first
        // drawing.
        draw(grid, 0, 1, 2);
        assertEquals(set.getString(R.string.gesture_errer), set.messageView.getText().toString());
        draw(grid, 0, 1, 2, 5);
        // An unequal second drawing reports nothing and keeps the screen open, and the help link
        // stays hidden.
        draw(grid, 0, 4, 8, 7);
        assertTrue(results.isEmpty());
        assertTrue(!set.isFinishing());
        assertEquals(View.GONE, set.findViewById(R.id.help).getVisibility());
    }
}
