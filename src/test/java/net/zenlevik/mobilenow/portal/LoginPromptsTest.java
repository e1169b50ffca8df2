/*
 * Robolectric tests that raise each login prompt by calling a method of VpnState.engineCallback
 * inside EnginePrompt.asks, which returns the prompt activity that the call opened. Each test
 * fills and clicks that activity's views, then reads the reply sent back to the engine with
 * engine.answer(). Replies are name:"value"; pairs, and a cancel replies error:"canceled".
 * Teardown stops the prompt helper and clears the static state the tests write directly: the
 * current account, the log level, the password entries and the singletons.
 */
package net.zenlevik.mobilenow.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import app.account.AccountInfo;
import app.auth.AuthRequestBuilder;
import app.core2.AppHelper;
import app.vpn.VpnState;
import app.vpn.ui.ProfileEntry;
import auth.AuthType;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.EnginePrompt;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.browser.DelayedAction;
import net.zenlevik.mobilenow.data.PasswordStore;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The login prompts as the engine raises them through the program's NativeCallback (EngineCallback). */
@RunWith(RobolectricTestRunner.class)
public class LoginPromptsTest {
    /**
     * JUnit makes a new test instance for each test method, so each test has its own prompt
     * helper.
     */
    private final EnginePrompt engine = new EnginePrompt();

    @After
    public void reset() {
        engine.stop();
        vpn.sdk.VpnState.currentAccount = null;
        vpn.sdk.VpnState.logLevel = 0;
        ChangePasswordActivity.passwordEntries.clear();
        AppReset.singletons();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void challengeShowsThePromptAndAnswersTheCodeOrCancel() throws Exception {
        PinInputDialog pin = engine.asks(PinInputDialog.class,
                () -> VpnState.engineCallback.onVpnChallenge("One-time password", "Enter  the\\ncode<Ctrl-D>"));
        // The raw text "Enter  the\ncode<Ctrl-D>" (with a literal backslash-n) is expected to be
        // shown as "Enter the code": the double space and the escaped line break each become one
        // space, and the trailing marker is dropped.
        assertEquals("Enter the code", ((TextView) pin.findViewById(R.id.infoContent)).getText().toString());
        type(pin, R.id.pinInput, "123456");
        pin.findViewById(R.id.button_ok).performClick();
        assertEquals("f1:\"123456\";", engine.answer());
        assertTrue(pin.isFinishing());

        pin = engine.asks(PinInputDialog.class, () -> VpnState.engineCallback.onVpnChallenge("t", "p"));
        pin.onBackPressed();
        // Back press on the prompt counts as a cancel.
        assertEquals("error:\"canceled\"", engine.answer());
    }

    @Test
    public void vdiAnswersTheTrimmedUserAndThePasswordAsTyped() throws Exception {
        VdiInputDialog vdi = engine.asks(VdiInputDialog.class, () -> VpnState.engineCallback.onVpnVdiAuth());
        type(vdi, R.id.input_username, " dora ");
        type(vdi, R.id.input_password, " pw");
        vdi.findViewById(R.id.button_ok).performClick();
        // The user name " dora " is trimmed to "dora", while the password keeps its leading space.
        assertEquals("username:\"dora\";f1:\" pw\";", engine.answer());
    }

    @Test
    public void smsAnswersTheCodeAndStopsResendingAfterThree() throws Exception {
        SmsInputDialog sms = engine.asks(SmsInputDialog.class, () -> VpnState.engineCallback.onVpnSms("SMS code",
                "The verification code is wrong"));
        assertEquals(sms.getString(2131886790), sms.messageView.getText().toString());
        // after a wrong code no countdown runs; its ticks, played here, lock resend for 30 s
        DelayedAction tick = new DelayedAction(1, sms);
        tick.run();
        // The first tick locks resend and shows the notice formatted with 30.
        assertEquals(String.format(sms.getString(2131886736), "30"), sms.noticeView.getText().toString());
        assertTrue(!sms.contentView.isClickable());
        // Thirty more ticks count the lock down to its end, which makes the view clickable again
        // and hides the notice.
        for (int i = 0; i < 30; i++) tick.run();
        assertTrue(sms.contentView.isClickable());
        assertEquals(View.GONE, sms.noticeView.getVisibility());
        sms.findViewById(R.id.sms_resend).performClick();
        assertEquals(sms.getString(2131886677), sms.messageView.getText().toString());
        sms.findViewById(R.id.button_cancel).performClick();
        assertEquals("error:\"canceled\"", engine.answer());

        sms = engine.asks(SmsInputDialog.class, () -> VpnState.engineCallback.onVpnSms("SMS code", "A code was sent"));
        sms.findViewById(R.id.button_ok).performClick(); // no code typed: stays
        assertTrue(!sms.isFinishing());
        // Three resends leave the message empty; the fourth shows a different message, which is
        // the limit in the test's name.
        for (int i = 0; i < 3; i++) sms.clickResend(null);
        assertEquals("", sms.messageView.getText().toString());
        sms.clickResend(null);
        assertEquals(sms.getString(2131886737), sms.messageView.getText().toString());
        type(sms, R.id.sms_code, "4321");
        sms.findViewById(R.id.button_ok).performClick();
        assertEquals("f1:\"4321\";", engine.answer());
    }

    @Test
    public void forcedPasswordChangeChecksBothEntriesThenAnswersAndStoresTheNewPassword() throws Exception {
        VpnState.getSdkData().mLoginAuthInput = new AuthRequestBuilder();
        // The method is set first because the reply below carries it from mLoginAuthInput.
        VpnState.getSdkData().mLoginAuthInput.method = "LocalDB";
        ChangePasswordActivity change = engine.asks(ChangePasswordActivity.class,
                () -> VpnState.engineCallback.onVpnChangePassword(0));
        type(change, R.id.text_newpassword, "new-pass");
        type(change, R.id.text_newpassword1, "other");
        change.findViewById(R.id.button_ok).performClick();
        // Different entries raise a dialog and keep the screen open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!change.isFinishing());

        type(change, R.id.text_newpassword, "x".repeat(33));
        type(change, R.id.text_newpassword1, "x".repeat(33));
        // Two equal entries of 33 characters are still refused, so the screen stays open.
        change.findViewById(R.id.button_ok).performClick();
        assertTrue(!change.isFinishing());

        type(change, R.id.text_newpassword, " new-pass ");
        type(change, R.id.text_newpassword1, "new-pass");
        // " new-pass " and "new-pass" are accepted as equal, and the reply holds the trimmed
        // value.
        change.findViewById(R.id.button_ok).performClick();
        assertEquals("method:\"LocalDB\";f1:\"new-pass\";", engine.answer());

        // the gateway took it: the stored password of that auth server follows
        PasswordStore.instance.currentUserId = 7;
        ChangePasswordActivity.passwordEntries.add(new ProfileEntry("localdb", "old", "Local", AuthType.AUTH_LOCALDB, 1));
        ChangePasswordActivity.onPasswordUpdated(0, "localdb");
        // The entry's host "localdb" selects which stored password changes; it is read back under
        // user 7, method "LocalDB" and that host, and the typed field1 is cleared after the
        // update.
        assertEquals("new-pass", AppHelper.decrypt(PasswordStore.instance.getPassword(7, "LocalDB", "localdb")));
        assertEquals("", VpnState.getSdkData().mLoginAuthInput.field1);
    }

    @Test
    public void multiStepLoginSendsTheStoredValuesRegistersTheDeviceAndBackCancelsToTheAccountsList() throws Exception {
        // One LocalDB policy with no rules and merged set to false.
        String request = "{\"policies\":[{\"name\":\"LocalDB\",\"host\":\"localdb\",\"path\":\"/\",\"type\":1,"
                + "\"level\":1,\"retry\":1,\"rules\":[]}],\"merged\":false,\"default\":0}";
        vpn.sdk.VpnState.currentAccount = new AccountInfo();
        VpnState.getSdkData().currentUserName = "alice";
        // The prompt pre-fills from this stored password and from currentUserName.
        PasswordStore.instance.savePassword(PasswordStore.instance.currentUserId, "LocalDB0", "localdb", AppHelper.encrypt("alice-pass"));
        LoginMultiSteps login = engine.asks(LoginMultiSteps.class, () -> VpnState.engineCallback.onVpnLogin(request));
        assertEquals("alice", ((TextView) login.findViewById(R.id.login_username)).getText().toString());
        assertEquals("alice-pass", ((TextView) login.findViewById(R.id.login_password)).getText().toString());
        login.findViewById(R.id.login_submit).performClick();
        assertEquals("method:\"LocalDB\";username:\"alice\";f1:\"alice-pass\";", engine.answer());

        login = engine.asks(LoginMultiSteps.class, () -> VpnState.engineCallback.onVpnDevReg(request));
        // For device registration the domain field is pre-filled with the device model.
        assertEquals(Build.MODEL, ((TextView) login.findViewById(R.id.login_domain)).getText().toString());
        login.findViewById(R.id.login_submit).performClick();
        // The device name sent is the model, then '|', then the manufacturer, the model and
        // "Android" with the release, separated by ';'.
        assertTrue(engine.answer().endsWith("devname:\"" + Build.MODEL + "|" + Build.MANUFACTURER + ";" + Build.MODEL
                + ";Android " + Build.VERSION.RELEASE + "\";"));

        login = engine.asks(LoginMultiSteps.class, () -> VpnState.engineCallback.onVpnLogin(request));
        login.onBackPressed();
        assertEquals("error:\"canceled\"", engine.answer());
        // Cancelling the login also returns to the accounts list.
        assertEquals(PortalList.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMergedPortalsPolicyChosenAgainKeepsItsSteps() throws Exception {
        // Two merged policies: A has one rule, otp, and B has none; default 0.
        String request = "{\"policies\":[{\"name\":\"A\",\"type\":1,\"level\":1,\"rules\":[{\"name\":\"otp\","
                + "\"description\":\"Code\",\"type\":1,\"level\":1}]},{\"name\":\"B\",\"type\":1,\"level\":1}],"
                + "\"merged\":true,\"default\":0}";
        vpn.sdk.VpnState.currentAccount = new AccountInfo();
        LoginMultiSteps login = engine.asks(LoginMultiSteps.class, () -> VpnState.engineCallback.onVpnLogin(request));
        // Policy 0 is selected, then policy 1, then policy 0 again.
        login.onItemSelected(null, null, 0, 0);
        login.onItemSelected(null, null, 1, 1);
        login.onItemSelected(null, null, 0, 0);
        assertEquals(1, VpnState.getSdkData().authInfo.getPolicy(0).rules.size());
        // After that back-and-forth both policies report exactly one rule, although the request
        // gave B none.
        assertEquals(1, VpnState.getSdkData().authInfo.getPolicy(1).rules.size());
        login.onBackPressed();
        assertEquals("error:\"canceled\"", engine.answer());
    }
}
