/*
 * Handles the confirm button of a certificate password dialog. It reads the typed password and the
 * save checkbox, closes the dialog, and checks the password by loading the host's certificate file
 * into the CertStore's keystore. On a successful load it stores or clears the host's saved
 * password according to the checkbox, then hands the password to the PasswordCallback. On a failed
 * load it shows an error dialog instead. The callback is optional and is skipped when null.
 */
package app.vpn.ipc;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import app.core2.CertStore;
import download.cache.StorageManager;
import app.vpn.ui.AppAlertDialogBuilder;
import net.zenlevik.mobilenow.R;

public final class CertPasswordDialogListener implements DialogInterface.OnClickListener {
    public final CertStore keyManager;

    public final View rootView;

    public final Activity activity;

    public final String hostName;

    public final PasswordCallback callback;

    public CertPasswordDialogListener(CertStore keyManager, View rootView, Activity activity,
            String hostName, PasswordCallback callback) {
        this.keyManager = keyManager;
        this.rootView = rootView;
        this.activity = activity;
        this.hostName = hostName;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        View view = rootView;
        // Both views are looked up in the dialog layout passed in as rootView, so that layout must
        // contain these two ids.
        EditText editText = view.findViewById(R.id.cert_password);
        CheckBox checkBox = view.findViewById(R.id.save_password_check);
        String password = editText.getText().toString();
        // The dialog is dismissed before the check, so a wrong password still closes it, and the
        // user sees a separate error dialog.
        dialog.dismiss();
        CertStore certStore = this.keyManager;
        Activity activity = this.activity;
        // The certificate file is located from the activity and the host name alone; the listener
        // keeps no path of its own.
        String hostCertPath = CertStore.getHostCertPath(activity, this.hostName);
        File file = new File(hostCertPath);
        if (password == null) {
            password = "";
        }
        // Loading the keystore fails when the password is wrong
        passwordCheck:
        {
            // Any load failure, including a missing file, counts as a rejected password. The error
            // dialog is shown, the saved password is not touched, and the callback gets null as on
            // Cancel (so a pending connect can be started again).
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                ((KeyStore) certStore.keyStore).load(fileInputStream, password.toCharArray());
                // Reaching this line means the keystore accepted the password. The labeled break
                // skips the error block below and goes on to save the password.
                break passwordCheck;
            } catch (FileNotFoundException e) {
                Log.e("KeyManager", "isPasswordRight FileNotFoundException " + e.getMessage());
            } catch (NoSuchAlgorithmException e2) {
                Log.e("KeyManager", "isPasswordRight NoSuchAlgorithmException " + e2.getMessage());
            } catch (CertificateException e3) {
                Log.e("KeyManager", "isPasswordRight CertificateException " + e3.getMessage());
            } catch (IOException e4) {
                Log.e("KeyManager", "isPasswordRight IOException " + e4.getMessage());
            }
            AppAlertDialogBuilder message = new AppAlertDialogBuilder(activity);
            message.setTitle(R.string.error_title);
            message.setMessage(R.string.wrong_cert_password);
            message.setPositiveButton(R.string.ok, null);
            message.show();
            if (callback != null) {
                callback.onPasswordEntered(null);
            }
            return;
        }

        // Leaving the box unticked clears any password saved earlier for this host rather than
        // keeping it.
        if (checkBox.isChecked()) {
            StorageManager.loggingInstance.setCertPassword(this.hostName, password);
        } else {
            StorageManager.loggingInstance.setCertPassword(this.hostName, null);
        }
        PasswordCallback callback = this.callback;
        if (callback != null) {
            callback.onPasswordEntered(password);
        }
    }
}
