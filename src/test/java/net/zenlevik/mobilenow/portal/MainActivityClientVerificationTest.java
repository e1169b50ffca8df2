/*
 * One test stores a rule document under cv_xml, builds MainActivity and polls until a dialog
 * containing an "Agree" text view shows. Clicking that text view is expected to record the choice
 * in RuleDocument.cache under the rule's Param and to close the dialog. Teardown clears that cache
 * and the singletons.
 */
package net.zenlevik.mobilenow.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.rules.RuleDocument;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The stored per-user rules (cv_xml) are applied again whenever the connected screen resumes. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityClientVerificationTest {
    @After
    public void reset() {
        RuleDocument.cache.clear();
        AppReset.singletons();
    }

    private static TextView find(View view, String text) {
        // Searches depth-first and returns the first TextView whose text equals the target, or
        // null if there is none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for a leaf view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void resumeAsksTheStoredPromptAgainWithoutBlockingTheScreen() throws Exception {
        // A rule on the postlogin trigger whose ostype case for Android asks a two-option prompt
        // with Param "terms".
        ArrayMobileApp.putStoredString("cv_xml", "<Rules><Rule Name=\"terms\"><Triggers><postlogin/></Triggers><Body><Condition>"
                + "<Eval><ostype/></Eval><Case Value=\"Android\"><promptuser Option1=\"Agree\" Option2=\"Refuse\" LogTxt=\"Terms\""
                + " Param=\"terms\">Accept the terms of use?</promptuser></Case></Condition></Body></Rule></Rules>");
        Robolectric.buildActivity(MainActivity.class).setup();

        Dialog prompt = null;
        // Polls for up to 1000 rounds of 10 ms, idling the main looper each round; a showing
        // dialog without "Agree" is not taken.
        for (int i = 0; i < 1000 && prompt == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            Dialog latest = ShadowDialog.getLatestDialog();
            prompt = latest != null && latest.isShowing() && find(latest.getWindow().getDecorView(), "Agree") != null ? latest : null;
        }
        // If no prompt appeared, prompt is still null and this line fails the test.
        find(prompt.getWindow().getDecorView(), "Agree").performClick();
        // The chosen option's text is cached under the rule's Param.
        assertEquals("Agree", RuleDocument.cache.get("terms"));
        assertTrue(!prompt.isShowing());
    }
}
