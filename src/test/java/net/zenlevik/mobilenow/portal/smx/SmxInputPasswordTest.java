/*
 * Checks the matrix login screen that the engine raises through onVpnSmx. EnginePrompt runs the
 * callback and returns the SmxInputPassword screen it opens. The digits on the three matrix views
 * are compared with ChallengeCodeGenerator's output for the same user name, box count and digit
 * set. The test then reads back the answers the screen sends for OK and for Cancel.
 */
package net.zenlevik.mobilenow.portal.smx;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import app.vpn.VpnState;
import auth.challenge.ChallengeCodeGenerator;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.EnginePrompt;
import net.zenlevik.mobilenow.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The matrix login the engine raises with onVpnSmx: the generator's digits shown, its hash answered. */
@RunWith(RobolectricTestRunner.class)
public class SmxInputPasswordTest {
    private final EnginePrompt engine = new EnginePrompt();

    @After
    public void reset() {
        engine.stop();
        AppReset.singletons();
    }

    /**
     * Only boxcount varies between prompts. matrixres is the digit set that the expected value
     * below also passes to the generator.
     */
    private static String smx(int boxes) {
        return "{\"action\":0,\"boxcount\":" + boxes + ",\"charcheck\":1,\"recpno\":0,\"matrixres\":\"0123456789\","
                + "\"pospass\":\"\",\"title\":\"Matrix\",\"errmsg\":\"OK\"}";
    }

    @Test
    public void showsTheGeneratedDigitsAndAnswersTheHashOrCancel() throws Exception {
        VpnState.getSdkData().currentUserName = "user01";
        SmxInputPassword screen = engine.asks(SmxInputPassword.class, () -> VpnState.engineCallback.onVpnSmx(smx(3)));
        // The plates of matrix1, matrix2 and matrix3 are read in that order and concatenated, so
        // all the generated digits must appear in sequence.
        String digits = ChallengeCodeGenerator.genResponse("user01", 3, "0123456789", "1");
        StringBuilder shown = new StringBuilder();
        for (int m : new int[] {R.id.matrix1, R.id.matrix2, R.id.matrix3}) {
            for (SmxNumberPlate plate : ((SmxMatrix) screen.findViewById(m)).plates) shown.append(plate.getText());
        }
        assertEquals(digits, shown.toString());
        ((TextView) screen.findViewById(R.id.smx_password)).setText("Pass1");
        screen.findViewById(R.id.button_ok).performClick();
        // The answer is f1 with the quoted hash of the typed password, ending in ';'.
        assertEquals("f1:\"" + ChallengeCodeGenerator.getHash("Pass1") + "\";", engine.answer());

        // A second prompt, with 4 boxes, checks only that Cancel answers error "canceled".
        screen = engine.asks(SmxInputPassword.class, () -> VpnState.engineCallback.onVpnSmx(smx(4)));
        screen.findViewById(R.id.button_cancel).performClick();
        assertEquals("error:\"canceled\"", engine.answer());
    }
}
