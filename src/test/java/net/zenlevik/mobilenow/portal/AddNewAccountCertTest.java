/*
 * Tests the certificate row of the account form. Tapping cert_picker starts KeyManagerAct for a
 * result under request code 99 when a certificate is installed, and starts AddCertActivity with
 * FLAG_START_DIRECTLY when none is. A result code of 100 with an alias sets the row, while 101
 * clears it. The alias is also checked in the accounts table, and one test deletes the certificate
 * file to show that the key list drops the entry and the form clears it on reopening.
 */
package net.zenlevik.mobilenow.portal;

import static net.zenlevik.mobilenow.vpnview.KeyManagerActTest.install;
import static net.zenlevik.mobilenow.vpnview.KeyManagerActTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;
import app.core2.CertStore;
import app.core2.DatabaseHelper;
import download.cache.StorageManager;
import java.io.File;
import net.zenlevik.mobilenow.AppReset;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.browser.AddCertActivity;
import net.zenlevik.mobilenow.vpnview.KeyManagerAct;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The account form's certificate row: pick through the list (request 99), shown and saved, cleared when gone. */
@RunWith(RobolectricTestRunner.class)
public class AddNewAccountCertTest {
    @After
    public void reset() {
        AppReset.singletons();
    }

    private static String alias(AddNewAccount form) {
        // Idles first so that updates posted to the cert_alias view have landed before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) form.findViewById(R.id.cert_alias)).getText().toString();
    }

    private static String storedAlias() {
        // Reads only the first accounts row, which is enough because each test saves at most one
        // account; on an empty table getString would throw.
        try (Cursor c = ((DatabaseHelper) StorageManager.instance.dataRoot).getReadableDatabase()
                .rawQuery("select certalias from accounts", null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void thePickedAliasIsShownAndSavedWithTheAccount() throws Exception {
        install("work", "secret12");
        AddNewAccount form = Robolectric.buildActivity(AddNewAccount.class).setup().get();
        form.findViewById(R.id.cert_picker).performClick();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(KeyManagerAct.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(99, request.requestCode);

        // Result code 100 with an "alias" extra is how a chosen entry comes back from the key
        // list.
        shadowOf(form).receiveResult(request.intent, 100, new Intent().putExtra("alias", "work"));
        assertEquals("work", alias(form));
        ((TextView) form.findViewById(R.id.portal_name)).setText("Office");
        ((TextView) form.findViewById(R.id.host)).setText("gw.example.test");
        ((TextView) form.findViewById(R.id.user_name)).setText("alice");
        form.findViewById(R.id.add_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(form.isFinishing());
        assertEquals("work", storedAlias());
    }

    @Test
    public void withoutCertificatesTheInstallScreenOpensAndDenyClearsTheAlias() throws Exception {
        AddNewAccount form = Robolectric.buildActivity(AddNewAccount.class).setup().get();
        form.findViewById(R.id.cert_picker).performClick();
        // With no certificate installed, the picker starts the install screen as a plain activity,
        // not for a result.
        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(AddCertActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("FLAG_START_DIRECTLY", false));

        install("work", null);
        // An alias arriving through onNewIntent stands for the way back from the install screen.
        form.onNewIntent(new Intent().putExtra("alias", "work"));
        assertEquals("work", alias(form));
        form.findViewById(R.id.cert_picker).performClick();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        // Result code 101 with no alias clears the row.
        shadowOf(form).receiveResult(request.intent, 101, new Intent());
        assertEquals("", alias(form));
    }

    @Test
    public void aCertificateWhoseFileIsGoneIsDroppedByTheListAndClearedFromTheAccountOnResume() throws Exception {
        install("work", "secret12");
        AddNewAccount form = Robolectric.buildActivity(AddNewAccount.class).setup().get();
        form.onNewIntent(new Intent().putExtra("alias", "work"));
        ((TextView) form.findViewById(R.id.portal_name)).setText("Office");
        ((TextView) form.findViewById(R.id.host)).setText("gw.example.test");
        ((TextView) form.findViewById(R.id.user_name)).setText("alice");
        form.findViewById(R.id.add_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("work", storedAlias());
        // Removes the certificate file while its store entry and the account's alias remain.
        assertTrue(new File((String) CertStore.getInstance().certDir + StorageManager.instance.getCertFile("work")).delete());

        KeyManagerAct list = Robolectric.buildActivity(KeyManagerAct.class, new Intent().putExtra("alias", "work")).setup().get();
        // The key list loads off the main thread; once its adapter is set, the entry whose file is
        // gone has been removed, so getCertFile returns null.
        until(() -> list.keyList.getAdapter() != null);
        assertEquals(null, StorageManager.instance.getCertFile("work"));

        int userId;
        try (Cursor c = ((DatabaseHelper) StorageManager.instance.dataRoot).getReadableDatabase()
                .rawQuery("select userId from accounts", null)) {
            c.moveToFirst();
            userId = c.getInt(0);
        }
        // Reopens the saved account by user_id; its alias no longer exists, so both the view and
        // the stored row come back empty.
        AddNewAccount edit = Robolectric.buildActivity(AddNewAccount.class, new Intent().putExtra("user_id", userId)).setup().get();
        assertEquals("", alias(edit));
        assertEquals("", storedAlias());
    }
}
