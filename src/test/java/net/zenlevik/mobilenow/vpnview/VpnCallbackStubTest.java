/*
 * Connects an account that carries a client certificate alias, end to end, against a local TLS
 * gateway from GatewayTls with real services bound. connectWithCertificate creates the account and
 * taps connect. The test then answers what appears: the certificate password unless one is stored,
 * the trust prompt for the gateway's certificate, and the gateway login until MainActivity shows.
 * until() runs the looper and keeps each activity the program starts in started, which logIn waits
 * on. After each test it waits until the engine has no connect type or has status 0, then stops
 * it.
 */
package net.zenlevik.mobilenow.vpnview;

import static net.zenlevik.mobilenow.vpnview.KeyManagerActTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import app.vpn.EngineSession;
import android.widget.CheckBox;
import android.widget.TextView;
import app.core2.CertStore;
import app.vpn.VpnConnectThread;
import app.vpn.VpnState;
import download.cache.StorageManager;
import java.util.function.BooleanSupplier;
import net.zenlevik.mobilenow.EnginePrompt;
import net.zenlevik.mobilenow.GatewayTls;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.portal.AddNewAccount;
import net.zenlevik.mobilenow.portal.LoginMultiSteps;
import net.zenlevik.mobilenow.portal.MainActivity;
import net.zenlevik.mobilenow.portal.PortalList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Connecting with an account that has a client certificate: its password, then the engine's start2 gets path and password. */
@RunWith(RobolectricTestRunner.class)
public class VpnCallbackStubTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PortalList list;
    private Activity started;
    private String port; // the gateway description's tls.port

    @Before
    public void gateway() throws Exception {
        // Has Robolectric bind the program's real service classes when bindService is called,
        // rather than stubbing them.
        System.setProperty("robolectric.bindRealServices", "true");
        // The account forms get this port, the one GatewayTls.start returned.
        port = String.valueOf(GatewayTls.start());
    }

    @After
    public void reset() throws Exception {
        // Stopping waits until no connect type is set or the status is 0, so the engine is not
        // stopped in the middle of a connect.
        until(() -> VpnState.getSdkData().connectVPNType == 0 || VpnState.getSdkData().mStatus == 0);
        EnginePrompt.stopEngine();
    }

    /** Runs the main looper and starts what the program started until done holds (the engine works on its threads). */
    private void until(BooleanSupplier done) throws Exception {
        // EnginePrompt.until hands each started activity over through c. Keeping it in started
        // lets logIn check its type and fill in its fields.
        EnginePrompt.until(done, c -> started = c.get());
    }

    /** An account on the stand-in gateway with certificate alias, connected from its card. */
    private void connectWithCertificate(String alias) throws Exception {
        AddNewAccount add = Robolectric.buildActivity(AddNewAccount.class).setup().get();
        ((TextView) add.findViewById(R.id.portal_name)).setText("work");
        ((TextView) add.findViewById(R.id.host)).setText("localhost");
        ((TextView) add.findViewById(R.id.user_name)).setText("alice");
        ((TextView) add.findViewById(R.id.port)).setText(port);
        // The alias arrives through onNewIntent, as KeyManagerAct's Allow sends it back to the
        // form, before the account is saved.
        add.onNewIntent(new Intent().putExtra("alias", alias));
        add.findViewById(R.id.add_save).performClick();
        list = Robolectric.buildActivity(PortalList.class).setup().get();
        list.findViewById(R.id.account_connect).performClick();
    }

    /** The engine's probe met the gateway's self-signed certificate: the user trusts it and goes on (login again). */
    private void trust() throws Exception {
        // The trust prompt is recognised by its checkbox, and the box must be ticked before OK
        // goes on.
        until(() -> showing(R.id.cert_trust_check));
        Dialog trust = ShadowDialog.getLatestDialog();
        ((CheckBox) trust.findViewById(R.id.cert_trust_check)).setChecked(true);
        trust.findViewById(R.id.btn_ok).performClick();
    }

    private static boolean showing(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so an older dialog still open never matches.
        return d != null && d.isShowing() && d.findViewById(id) != null;
    }

    private void answerPassword(String password, boolean store) throws Exception {
        until(() -> showing(R.id.cert_password));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.cert_password)).setText(password);
        ((CheckBox) ask.findViewById(R.id.save_password_check)).setChecked(store);
        // The positive button submits the typed password together with the save choice.
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    /** The gateway's own login prompt follows; the tunnel comes up. */
    private void logIn() throws Exception {
        until(() -> started instanceof LoginMultiSteps);
        ((TextView) started.findViewById(R.id.login_password)).setText("alice-pass");
        started.findViewById(R.id.login_submit).performClick();
        // A MainActivity start is taken to mean the tunnel came up after the gateway login.
        until(() -> started instanceof MainActivity);
    }

    @Test
    public void theCertificatePasswordIsAskedCheckedStoredAndHandedToTheEngineWithThePath() throws Exception {
        install("mine", null);
        connectWithCertificate("mine");
        answerPassword("secret12", true);
        // After a correct password the engine thread must exist before the trust prompt is
        // answered.
        until(() -> EngineSession.connectThread != null);
        trust();

        // The engine thread holds CertStore's path for the alias and the typed password, and the
        // password is saved because the store box was ticked.
        VpnConnectThread engine = (VpnConnectThread) EngineSession.connectThread;
        assertEquals(CertStore.getCertificatePath(app, "mine"), engine.getCertPath());
        assertEquals("secret12", engine.getCertPassword());
        assertEquals("secret12", StorageManager.loggingInstance.getCertPassword("mine"));
        logIn();
    }

    @Test
    public void aWrongCertificatePasswordIsRefusedNothingStartsAndConnectAsksAgain() throws Exception {
        install("mine", null);
        connectWithCertificate("mine");
        answerPassword("nope", true);
        until(() -> showing(R.id.alert_message));

        assertEquals(app.getString(R.string.wrong_cert_password),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString());
        // A wrong password stops before any engine thread is made and saves nothing, even with the
        // store box ticked.
        assertNull(EngineSession.connectThread);
        assertNull(StorageManager.loggingInstance.getCertPassword("mine"));
        ShadowDialog.getLatestDialog().dismiss();
        // With nothing stored, connecting again must ask for the password again.
        list.findViewById(R.id.account_connect).performClick();
        until(() -> showing(R.id.cert_password));
    }

    @Test
    public void aStoredPasswordIsUsedWithoutAsking() throws Exception {
        install("mine", "secret12");
        connectWithCertificate("mine");
        // With a stored password no password dialog appears, so the first dialog to answer is the
        // trust prompt.
        trust();
        until(() -> EngineSession.connectThread != null);
        assertEquals(CertStore.getCertificatePath(app, "mine"), ((VpnConnectThread) EngineSession.connectThread).getCertPath());
        // The engine receives the stored password, since none was typed.
        assertEquals("secret12", ((VpnConnectThread) EngineSession.connectThread).getCertPassword());
        logIn();
    }
}
