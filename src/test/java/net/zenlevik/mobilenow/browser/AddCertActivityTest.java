/*
 * Robolectric tests drive the certificate install screen through its storage picker, password
 * dialog, alias dialog and URL download. The picked helper opens the screen, chooses external
 * storage, presses install and hands back a content Uri for the PKCS#12 file from
 * KeyManagerActTest.p12(). The answer helper then fills whichever input dialog is showing.
 * Background work is awaited with until; the results are read back through
 * StorageManager.loggingInstance and CertStore, from the intent the screen starts, or from the
 * error alert. AppReset.singletons after each test clears shared state, so certificates installed
 * by one test are not seen by the next.
 */
package net.zenlevik.mobilenow.browser;

import static net.zenlevik.mobilenow.vpnview.KeyManagerActTest.p12;
import static net.zenlevik.mobilenow.vpnview.KeyManagerActTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;
import app.core2.CertStore;
import download.cache.StorageManager;
import java.io.File;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.StartHarness;
import net.zenlevik.mobilenow.vpnview.KeyManagerAct;
import net.zenlevik.mobilenow.vpnview.KeyManagerActTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Installing a client certificate: file picker, password, alias, stored entry; the URL and its errors. */
@RunWith(RobolectricTestRunner.class)
public class AddCertActivityTest {
    /** What the keystore says about a wrong PKCS#12 password. */
    private static final String WRONG_PASSWORD = "keystore password was incorrect";

    /**
     * Runs after every test, so the aliases stored in one test do not collide with the next test.
     */
    @After
    public void reset() {
        AppReset.singletons();
    }

    /** Storage → Install → the picker hands back the test file as a documents content Uri (the host's part). */
    private static AddCertActivity picked(Intent intent) throws Exception {
        AddCertActivity act = Robolectric.buildActivity(AddCertActivity.class, intent).setup().get();
        act.findViewById(R.id.cert_ext_storage_radio_prop).performClick();
        act.findViewById(R.id.cert_install_btn_prop).performClick();
        // The install button must have started a get-content request for a result; it is read back
        // here so the reply can be sent to that same intent.
        ShadowActivity.IntentForResult request = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        Uri uri = StartHarness.documentUri(act.getApplication(), new File(p12()));
        // Delivers RESULT_OK with the document Uri to the activity, as the system picker would on
        // a successful pick.
        shadowOf(act).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return act;
    }

    /** Types into the showing dialog's field and presses its OK button. */
    private static void answer(int field, String text) {
        // Only the latest dialog is used, and the assertion fails if it has already closed, so
        // callers must wait until the expected dialog is up.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((TextView) d.findViewById(field)).setText(text);
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    private static boolean alertShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        // An alert is told apart from the input dialogs by having an alert_message view; a null or
        // dismissed dialog counts as no alert.
        return d != null && d.isShowing() && d.findViewById(net.zenlevik.mobilenow.R.id.alert_message) != null;
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(net.zenlevik.mobilenow.R.id.alert_message)).getText().toString();
    }

    @Test
    public void aPickedFileWithItsPasswordAndAnAliasIsStoredAndTheListOpens() throws Exception {
        // With FLAG_START_DIRECTLY set, a successful install finishes the screen and starts the
        // key list, as the later checks show.
        AddCertActivity act = picked(new Intent().putExtra("FLAG_START_DIRECTLY", true));
        answer(R.id.text_dialog_edit, "secret12");
        // The password is checked off the main thread, so the test polls until the alias dialog
        // replaces the password dialog.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cert_alias_edit) != null);
        answer(R.id.cert_alias_edit, "work");
        until(act::isFinishing);

        String file = StorageManager.loggingInstance.getCertFile("work");
        // getCertFile gives a name relative to certDir, so the two are joined to get the stored
        // file's path.
        assertTrue(new File((String) CertStore.getInstance().certDir + file).exists());
        assertEquals("secret12", StorageManager.loggingInstance.getCertPassword("work"));
        Intent list = shadowOf(act).getNextStartedActivity();
        assertEquals(KeyManagerAct.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("INTENT_TYPE", 0));
        assertEquals("work", list.getStringExtra("alias"));
    }

    @Test
    public void aWrongPasswordIsRefusedWithItsMessageAndAnAliasInUseIsNotReplaced() throws Exception {
        // Pre-installs "work" so that the second attempt below collides with an alias already in
        // use.
        KeyManagerActTest.install("work", null);
        String before = StorageManager.loggingInstance.getCertFile("work");
        AddCertActivity act = picked(new Intent());
        answer(R.id.text_dialog_edit, "wrong");
        until(AddCertActivityTest::alertShowing);
        assertEquals(WRONG_PASSWORD, message(ShadowDialog.getLatestDialog()));
        // Dismissed so that a later alertShowing check cannot pass on this stale alert.
        ShadowDialog.getLatestDialog().dismiss();

        act = picked(new Intent());
        answer(R.id.text_dialog_edit, "secret12");
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cert_alias_edit) != null);
        Dialog alias = ShadowDialog.getLatestDialog();
        // A whitespace-only alias is refused without closing the dialog, so the same alias dialog
        // is answered again.
        answer(R.id.cert_alias_edit, "  ");
        assertTrue(alias.isShowing());
        answer(R.id.cert_alias_edit, "work");
        until(AddCertActivityTest::alertShowing);

        assertEquals("Certificate work already exists", message(ShadowDialog.getLatestDialog()));
        // The existing entry still points at its earlier file, and the screen stays open for
        // another alias.
        assertEquals(before, StorageManager.loggingInstance.getCertFile("work"));
        assertFalse(act.isFinishing());
    }

    @Test
    public void theUrlIsSavedAndOfferedAgainAndAFailedDownloadShowsItsError() throws Exception {
        // The media read permissions are granted before the screen is built, so the install press
        // is not held at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        AddCertActivity act = Robolectric.buildActivity(AddCertActivity.class).setup().get();
        act.urlEdit.setText("127.0.0.1:1/client.p12");
        act.findViewById(R.id.cert_install_btn_prop).performClick();

        until(AddCertActivityTest::alertShowing);
        assertTrue(message(ShadowDialog.getLatestDialog()).length() > 0);
        assertEquals("http://127.0.0.1:1/client.p12",
                PreferenceManager.getDefaultSharedPreferences(act).getString("CERT_URL", null));
        // A fresh screen fills urlEdit from the CERT_URL preference that the failed attempt left
        // behind.
        AddCertActivity again = Robolectric.buildActivity(AddCertActivity.class).setup().get();
        assertEquals("http://127.0.0.1:1/client.p12", again.urlEdit.getText().toString());
    }
}
