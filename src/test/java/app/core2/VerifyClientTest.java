/*
 * Runs AppHelper.verifyClient on rule XML, mostly on a separate thread that stands in for the
 * engine's, and answers the dialogs the rules raise by idling the main looper and clicking their
 * buttons. While a dialog is open the verifying thread stays blocked, as the alertuser test
 * checks. So awaitDialog and awaitEnd keep idling the main looper while they poll; otherwise the
 * dialog would never show and the thread would never finish. Results are read from
 * RuleDocument.cache, ArrayMobileApp's stored strings, AppHelper.second and log tag "h", and reset
 * clears the cache and singletons afterwards.
 */
package app.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import app.rules.RuleDocument;
import app.vpn.VpnState;
import download.cache.StorageManager;
import java.util.Timer;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.portal.PortalList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Client verification as the gateway's rule XML reaches it: EngineCallback.onVpnCv* → AppHelper.verifyClient → app.rules. */
@RunWith(RobolectricTestRunner.class)
public class VerifyClientTest {
    private PortalList list;

    @Before
    public void start() {
        // the accounts list is the current activity while the login session runs; a connect stores this flag
        list = Robolectric.buildActivity(PortalList.class).setup().get();
        ArrayMobileApp.putStoredString("is_start_from_web", "false");
    }

    @After
    public void reset() {
        RuleDocument.cache.clear();
        AppReset.singletons();
    }

    /**
     * Builds a one-rule document named r from the given triggers, Eval body and Case elements.
     */
    private static String rules(String triggers, String eval, String cases) {
        return "<Rules><Rule Name=\"r\"><Triggers>" + triggers + "</Triggers><Body><Condition><Eval>" + eval + "</Eval>"
                + cases + "</Condition></Body></Rule></Rules>";
    }

    private static boolean logged(String text) {
        // True when any line logged under tag "h" contains text; the tests use it to see
        // verification failures, crashes and stops.
        return ShadowLog.getLogsForTag("h").stream().anyMatch(l -> l.msg.contains(text));
    }

    /** The rules run on the engine's thread; their dialogs appear on the main looper. */
    private Thread verifyOnEngineThread(String xml, boolean beforeLogin) {
        // verifyClient is called from a new thread so the test thread stays free to idle the
        // looper and click.
        AppHelper helper = new AppHelper(list.getApplicationContext());
        Thread thread = new Thread(() -> helper.verifyClient(xml, beforeLogin));
        thread.start();
        return thread;
    }

    private static Dialog awaitDialog() throws InterruptedException {
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds, idling the main looper on
        // each pass because the dialog is posted there. It returns the latest dialog once it is
        // showing.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog");
    }

    private static TextView find(View view, String text) {
        // Depth-first search for the first TextView whose text equals text exactly. Since an
        // EditText is a TextView, passing "" finds an empty input field.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Dialog dialog, String text) {
        TextView button = find(dialog.getWindow().getDecorView(), text);
        // The button text is the assertion message, so a missing button is named in the failure.
        assertNotNull(text, button);
        button.performClick();
    }

    private static void awaitEnd(Thread thread) throws InterruptedException {
        // Joins in 10 ms slices with the looper idled between them, for up to about ten seconds,
        // then asserts that the thread has ended.
        for (int i = 0; i < 1000 && thread.isAlive(); i++) {
            ShadowLooper.idleMainLooper();
            thread.join(10);
        }
        assertFalse(thread.isAlive());
    }

    @Test
    public void alertuserBlocksUntilOkAndForgetsTheStoredRules() throws Exception {
        // A non-empty stored value lets the test see it cleared to "" once the alert is
        // acknowledged.
        ArrayMobileApp.putStoredString("cv_xml", "stored");
        Thread engine = verifyOnEngineThread(rules("<postlogin/>", "<ostype/>",
                "<Case Value=\"Android\"><alertuser>Update your device</alertuser></Case>"), false);
        Dialog alert = awaitDialog();
        assertNotNull(find(alert.getWindow().getDecorView(), "Update your device"));
        // Still alive after 300 ms with the alert showing: verifyClient does not return until OK
        // is clicked.
        Thread.sleep(300);
        assertTrue(engine.isAlive());

        click(alert, "OK");
        awaitEnd(engine);
        assertFalse(alert.isShowing());
        assertEquals("", ArrayMobileApp.getStoredString("cv_xml"));
    }

    @Test
    public void promptuserStoresTheAnswerThatLaterRulesTest() throws Exception {
        StorageManager.instance.loggingEnabled = 1;
        String prompt = "<Rule Name=\"ask\"><Triggers><postlogin/></Triggers><Body><Condition><Eval><ostype/></Eval>"
                + "<Case Value=\"Android\"><promptuser Option1=\"Agree\" Option2=\"Refuse\" LogTxt=\"Terms\" Param=\"terms\">"
                + "Accept the terms?</promptuser></Case></Condition></Body></Rule>";
        String check = "<Rule Name=\"check\"><Triggers><postlogin/></Triggers><Body><Condition><Eval><param>terms</param></Eval>"
                + "<Case Value=\"Refuse\"><termsess/></Case></Condition></Body></Rule>";
        // Two rules in order: ask stores the chosen option under param terms, and check reads that
        // param and ends the session on Refuse. So clicking Refuse both caches the answer and logs
        // a failure.
        Thread engine = verifyOnEngineThread("<Rules>" + prompt + check + "</Rules>", false);
        Dialog dialog = awaitDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), "Accept the terms?"));

        click(dialog, "Refuse");
        awaitEnd(engine);
        assertEquals("Refuse", RuleDocument.cache.get("terms"));
        assertTrue(logged("Clientverification failed"));
    }

    @Test
    public void userinputStoresTheTypedValueUnderItsParam() throws Exception {
        Thread engine = verifyOnEngineThread(rules("<postlogin/>", "<ostype/>",
                "<Case Value=\"Android\"><userinput Label=\"Asset tag\" LogTxt=\"Asset tag entered\" Param=\"asset\">tag</userinput></Case>"),
                false);
        AlertDialog dialog = (AlertDialog) awaitDialog();
        // The input field is the only empty TextView in the dialog, so searching for "" finds it.
        EditText field = (EditText) find(dialog.getWindow().getDecorView(), "");
        field.setText("A-42");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitEnd(engine);
        assertEquals("A-42", RuleDocument.cache.get("asset"));
    }

    @Test
    public void aTimerRuleRunsOnItsTimerAfterLoginOnly() throws Exception {
        // A timer-only rule with Starttime 1 and Interval 0 whose Android case ends the session.
        String xml = rules("<timer Starttime=\"1\" Interval=\"0\"/>", "<ostype/>", "<Case Value=\"Android\"><termsess/></Case>");
        AppHelper before = new AppHelper(list.getApplicationContext());
        // Before login (true), the timer rule does not run and no Timer is kept in second.
        before.verifyClient(xml, true);
        assertEquals(null, before.second);

        AppHelper after = new AppHelper(list.getApplicationContext());
        // After login, verifyClient returns with a Timer in second and no failure yet. The loop
        // waits up to about ten seconds for the timed check to fail and clear it.
        after.verifyClient(xml, false);
        assertTrue(after.second instanceof Timer);
        assertFalse(logged("Clientverification failed"));
        for (int i = 0; i < 1000 && after.second != null; i++) {
            Thread.sleep(10);
        }
        // the timed check failed: stopConnection cancelled the timer
        assertEquals(null, after.second);
        assertTrue(logged("Connection will be stopped due to client verification rule"));
    }

    @Test
    public void aRuleFileWithAnUnknownTagIsSkippedWithoutStopping() {
        // The unknown wipe tag comes before termsess. The expected result is a crash log line, a
        // return value of 0 and no stop, so termsess never takes effect.
        String xml = rules("<postlogin/>", "<ostype/>", "<Case Value=\"Android\"><wipe/><termsess/></Case>");
        VpnState.getSdkData().mStatus = 1;
        assertEquals(0, VpnState.engineCallback.onVpnCvUser(xml));
        assertTrue(logged("Clientverification crash"));
        assertFalse(logged("Connection will be stopped"));
    }
}
