/*
 * Walks the two-step SyferLock login. Auth info with one syferlock policy is set, and the engine
 * raises the account screen, whose answer carries the trimmed user name. The engine then raises
 * the grid screen, whose answer repeats that name and adds the typed PIN. A third prompt checks
 * that Back answers a cancel. EnginePrompt runs each callback and returns the screen it opens, and
 * stop() ends it after the test.
 */
package net.zenlevik.mobilenow.portal.syferlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.widget.TextView;
import app.auth.AuthInfo;
import app.vpn.VpnState;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.EnginePrompt;
import net.zenlevik.mobilenow.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Grid PIN: the account step, then 12 grids of 9 characters and the PIN typed from them. */
@RunWith(RobolectricTestRunner.class)
public class SyferlockGridPINActivityTest {
    private final EnginePrompt engine = new EnginePrompt();

    @After
    public void reset() {
        engine.stop();
        AppReset.singletons();
    }

    @Test
    public void accountThenGridPinAnswersUserAndPin() throws Exception {
        VpnState.getSdkData().authInfo = AuthInfo.parse("{\"policies\":[{\"name\":\"Grid\",\"host\":\"grid\","
                + "\"path\":\"/\",\"method\":\"syferlock\",\"type\":2,\"level\":1,\"secretStorage\":0,\"rules\":[]}]}");
        SyferLockAuthActivity auth = engine.asks(SyferLockAuthActivity.class,
                () -> VpnState.engineCallback.onVpnSyferlockAuth(""));
        // An empty user name sends nothing, so the answer() below reads only the click made after
        // the name is typed.
        auth.findViewById(R.id.button_ok).performClick(); // no account: an alert, the screen stays
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((TextView) auth.findViewById(R.id.input_username)).setText(" erin ");
        // The name was typed with surrounding spaces; the answer must carry it trimmed to erin.
        auth.findViewById(R.id.button_ok).performClick();
        assertEquals("method:\"syferlock\";username:\"erin\";", engine.answer());

        // At font scale 2 the middle box's text must equal 20sp converted with the display
        // metrics, within half a pixel.
        RuntimeEnvironment.setFontScale(2f); // an enlarged system font enlarges the grid's middle box
        StringBuilder grids = new StringBuilder();
        // The character at index i is 'A' + i mod 26, so 108 characters cycle through the alphabet
        // and index 18 holds 'S'.
        for (int i = 0; i < 108; i++) grids.append((char) ('A' + i % 26));
        SyferlockGridPINActivity pin = engine.asks(SyferlockGridPINActivity.class,
                () -> VpnState.engineCallback.onVpnSyferlockLogin(grids.toString()));
        SyferLockMatrix third = pin.findViewById(R.id.gridmatrix3);
        // With 9 characters per grid, grid 3 covers indices 18 to 26, so its first box shows 'S'.
        assertEquals("S", third.boxes[0].getText().toString()); // grid 3 starts at character 18
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, pin.getResources().getDisplayMetrics()),
                third.boxes[4].textView.getTextSize(), 0.5f);
        ((TextView) pin.findViewById(R.id.grid_pin)).setText("2468");
        pin.findViewById(R.id.button_ok).performClick();
        // The PIN answer repeats the method and username from the account step, then adds f1 with
        // the PIN.
        assertEquals("method:\"syferlock\";username:\"erin\";f1:\"2468\";", engine.answer());

        pin = engine.asks(SyferlockGridPINActivity.class,
                () -> VpnState.engineCallback.onVpnSyferlockLogin(grids.toString()));
        // Back on the grid screen must answer error "canceled", as Cancel does on the matrix
        // screen.
        pin.onBackPressed();
        assertEquals("error:\"canceled\"", engine.answer());
    }
}
