/*
 * Exercises KeyManagerAct, the certificate list, against entries put into CertStore from a PKCS#12
 * test resource. The static helpers p12, install and until are also used by VpnCallbackStubTest.
 * open() builds the activity, waits until the program's pool has set the list's adapter, and has
 * the shadow ListView create its rows. The tests cover ordering and selection, result code 100 for
 * Allow and 101 for Deny, the return to AddNewAccount when INTENT_TYPE is 1, and the details
 * dialog on long press, which asks for the password first unless one is stored.
 */
package net.zenlevik.mobilenow.vpnview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import app.core2.CertStore;
import app.vpn.ipc.CertEntry;
import download.cache.StorageManager;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.portal.AddNewAccount;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The certificate list: newest first, select, details behind the password, Allow / Deny / Add. */
@RunWith(RobolectricTestRunner.class)
public class KeyManagerActTest {
    /** src/test/resources/certs/client.p12 (keytool, store password secret12): its SHA-256 fingerprint as keytool prints it. */
    static final String SHA256 = "6A:53:3F:1B:3E:7F:56:A4:E6:7C:2A:DD:18:08:AD:EE:48:3D:5C:98:F9:29:48:A0:69:B9:DF:9A:98:CC:CC:D2";

    @After
    public void reset() {
        AppReset.singletons();
    }

    /** The test PKCS#12 file, copied where the program can read it. */
    public static String p12() throws Exception {
        // System.nanoTime gives each copy its own file name, so two installs in one test use
        // different paths.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "client" + System.nanoTime() + ".p12");
        try (InputStream in = KeyManagerActTest.class.getResourceAsStream("/certs/client.p12")) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f.getAbsolutePath();
    }

    /** Imports and stores the test file under alias, with its password saved when pwd is given. */
    public static void install(String alias, String pwd) throws Exception {
        String path = p12();
        // The import always uses the file's password. pwd goes separately to storeEntry, so a null
        // pwd stores the certificate without a saved password while the import still succeeds.
        CertEntry entry = CertStore.getInstance().importPkcs12(path, "secret12");
        // The alias is set on the imported entry before storing, so the entry is kept under the
        // caller's name.
        entry.alias = alias;
        CertStore.getInstance().storeEntry(entry, path, false, pwd);
    }

    /** Runs the main looper until the condition holds (work handed to the program's pool thread comes back to it). */
    public static void until(BooleanSupplier done) throws Exception {
        // Runs at most 500 rounds of idle plus 10 ms sleep, about 5 s. The last idle runs whatever
        // the final round posted, then the assertion fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static KeyManagerAct open(Intent intent) throws Exception {
        KeyManagerAct act = Robolectric.buildActivity(KeyManagerAct.class, intent).setup().get();
        until(() -> act.keyList.getAdapter() != null);
        // The shadow ListView does not create its row views by itself; populateItems builds them
        // so getChildAt returns rows.
        shadowOf(act.keyList).populateItems();
        return act;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsNewestFirstWithTheCurrentAliasSelectedAndAllowReturnsTheTappedOne() throws Exception {
        install("first", "secret12");
        install("second", "secret12");
        // 'second' was installed last, so it is listed first. The intent's alias 'first' marks the
        // current choice, so the radio of row 1 must be checked.
        KeyManagerAct act = open(new Intent().putExtra("alias", "first"));
        ListView list = act.keyList;

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("second", ((CertEntry) list.getAdapter().getItem(0)).alias);
        assertTrue(((RadioButton) list.getChildAt(1).findViewById(R.id.cert_listitem_radio)).isChecked());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.cert_listitem_subtitle)).getText().toString()
                .contains("CN=Alice Client"));

        // Tapping row 0 moves the check to it, and the rows are rebuilt to read the new radio
        // states.
        list.getChildAt(0).performClick();
        shadowOf(list).populateItems();
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.cert_listitem_radio)).isChecked());
        assertFalse(((RadioButton) list.getChildAt(1).findViewById(R.id.cert_listitem_radio)).isChecked());
        act.findViewById(R.id.key_allow).performClick();

        assertTrue(act.isFinishing());
        // Allow finishes the activity with result code 100 and the tapped row's alias, not the
        // alias it was opened with.
        assertEquals(100, shadowOf(act).getResultCode());
        assertEquals("second", shadowOf(act).getResultIntent().getStringExtra("alias"));
    }

    @Test
    public void aCertificateStoredWhileTheListIsOpenIsSelectedUnderItsOwnAlias() throws Exception {
        KeyManagerAct act = open(new Intent());
        // The entry is stored after the list is open and without a saved password. The list must
        // show it by itself, and as the only row, Allow returns its alias with the apostrophe
        // intact.
        install("bob's", null);
        until(() -> act.keyList.getAdapter().getCount() == 1);
        act.findViewById(R.id.key_allow).performClick();
        assertEquals("bob's", shadowOf(act).getResultIntent().getStringExtra("alias"));
    }

    @Test
    public void denyReturns101AndAddOpensTheInstallScreen() throws Exception {
        KeyManagerAct act = open(new Intent());
        act.findViewById(R.id.key_add).performClick();
        // Add must start the certificate install screen, named here by its full class name.
        assertEquals("net.zenlevik.mobilenow.browser.AddCertActivity",
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        act.findViewById(R.id.key_deny).performClick();
        assertTrue(act.isFinishing());
        assertEquals(101, shadowOf(act).getResultCode());
    }

    @Test
    public void allowFromTheAccountFormGoesBackToTheFormWithTheAlias() throws Exception {
        install("mine", null);
        // With INTENT_TYPE 1, Allow starts AddNewAccount with CLEAR_TOP and SINGLE_TOP, so a
        // running form gets the alias through onNewIntent instead of a new form being made. It
        // then finishes.
        KeyManagerAct act = open(new Intent().putExtra("alias", "mine").putExtra("INTENT_TYPE", 1));
        act.findViewById(R.id.key_allow).performClick();

        Intent back = shadowOf(act).getNextStartedActivity();
        assertEquals(AddNewAccount.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertEquals("mine", back.getStringExtra("alias"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void longPressShowsTheDetailsAtOnceWhenThePasswordIsStored() throws Exception {
        install("stored", "secret12");
        KeyManagerAct act = open(new Intent());
        // With the password stored, a long press opens the details dialog at once, with no
        // password prompt.
        act.keyList.getChildAt(0).performLongClick();

        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Alice Client", text(d, R.id.value_to_common_name));
        assertEquals("Example Corp", text(d, R.id.value_by_org_name));
        assertEquals("VPN Users", text(d, R.id.value_to_org_unit));
        assertEquals("00:F3:E5:26:82:54:92:5E:16", text(d, R.id.serial_number));
        assertEquals(SHA256, text(d, R.id.sha256_fingerprint));
        assertEquals("2B:DA:EE:07:27:4B:24:6B:10:1A:7A:F3:A6:13:0A:3E:06:A8:07:29", text(d, R.id.sha1_fingerprint));
        // The store box shows ticked because the password for this alias is saved.
        assertTrue(((CheckBox) d.findViewById(R.id.store_credentials)).isChecked());
    }

    @Test
    public void longPressAsksThePasswordFirstAWrongOneIsRefusedARightOneIsStoredWhenTicked() throws Exception {
        install("asked", null);
        KeyManagerAct act = open(new Intent());

        // With no stored password, the long press asks for it first.
        act.keyList.getChildAt(0).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.cert_password)).setText("wrong");
        ((android.app.AlertDialog) ask).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog refused = ShadowDialog.getLatestDialog();
        // A wrong password replaces the prompt with a different dialog that has no fingerprint
        // field, and no password is saved for the alias.
        assertTrue(refused != ask && refused.isShowing());
        assertNull(refused.findViewById(R.id.sha256_fingerprint));
        assertNull(StorageManager.loggingInstance.getCertPassword("asked"));
        // Dismissing it makes sure the next getLatestDialog returns the new prompt.
        refused.dismiss();

        act.keyList.getChildAt(0).performLongClick();
        ask = ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.cert_password)).setText("secret12");
        ((CheckBox) ask.findViewById(R.id.save_password_check)).setChecked(true);
        ((android.app.AlertDialog) ask).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // With the right password and the save box ticked, the details show and the password is
        // stored under the alias.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SHA256, text(ShadowDialog.getLatestDialog(), R.id.sha256_fingerprint));
        assertEquals("secret12", StorageManager.loggingInstance.getCertPassword("asked"));
    }
}
