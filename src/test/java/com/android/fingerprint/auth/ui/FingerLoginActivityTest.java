/*
 * Opens the fingerprint screen with a result callback that records each reported code, then drives
 * Robolectric's fingerprint sensor to succeed or fail. finger retries because the screen starts
 * listening off the main thread, and the sensor refuses input until then. The callback and the
 * singletons are static, so both are cleared after each test.
 */
package com.android.fingerprint.auth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.fingerprint.FingerprintManager;
import java.util.ArrayList;
import java.util.List;
import net.zenlevik.mobilenow.AppReset;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The fingerprint screen with Robolectric's sensor: a recognised finger reports 0, another one -1. */
@RunWith(RobolectricTestRunner.class)
public class FingerLoginActivityTest {
    /**
     * Codes reported through the static callback, in order.
     */
    private final List<Integer> results = new ArrayList<>();

    @After
    public void reset() {
        FingerLoginActivity.resultCallback = null;
        AppReset.singletons();
    }

    private FingerLoginActivity open() {
        // The callback is set before the activity is built, so a result reported at any point is
        // recorded.
        FingerLoginActivity.resultCallback = (code, message) -> results.add(code);
        return Robolectric.buildActivity(FingerLoginActivity.class).setup().get();
    }

    /** The screen starts listening on a worker thread: the finger is put on once it listens. */
    public static void finger(boolean recognised) throws InterruptedException {
        // The shadow of the application's FingerprintManager, which is the sensor the screen
        // listens on.
        ShadowFingerprintManager sensor = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        // Retries every 10 ms; at the 501st refusal, after roughly five seconds, the sensor's
        // exception is rethrown and fails the test.
        for (int i = 0; ; i++) {
            try {
                if (recognised) sensor.authenticationSucceeds();
                else sensor.authenticationFails();
                return;
            } catch (IllegalStateException notListeningYet) {
                if (i == 500) throw notListeningYet;
                Thread.sleep(10);
            }
        }
    }

    @Test
    public void recognisedFingerReportsSuccessAndClosesTheScreen() throws Exception {
        FingerLoginActivity screen = open();
        // The screen shows its prompt as a dialog as soon as it opens.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        finger(true);
        assertEquals(List.of(0), results);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unknownFingerOrBackReportsFailure() throws Exception {
        FingerLoginActivity screen = open();
        finger(false);
        assertEquals(List.of(-1), results);
        assertTrue(screen.isFinishing());

        // A second screen closed with back adds one more -1.
        open().onBackPressed();
        assertEquals(List.of(-1, -1), results);
    }
}
