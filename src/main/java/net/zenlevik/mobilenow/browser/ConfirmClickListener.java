package net.zenlevik.mobilenow.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import app.applist.VpnLoginDialog;
import app.compat.TypedHolder;
import app.core2.CertStore;
import app.vpn.ipc.CertDialogClickListener;
import app.vpn.ipc.CertListAdapter;
import app.vpn.ui.AppAlertDialogBuilder;

/**
 * Kind 0 is the OK button of the certificate alias dialog (owner AddCertActivity, view the dialog
 * body, payload the AlertDialog). Kind 1 is the Connect button of the RDP login dialog (owner
 * VpnLoginDialog, view the Activity, payload the AlertDialog). Kind 2 is the "store credentials"
 * checkbox of the certificate details (owner CertListAdapter, view the CheckBox, payload the
 * alias).
 */
public final class ConfirmClickListener implements View.OnClickListener {
    public final Object owner;
    public final Object checkBox;
    public final Object alias;
    public final int kind;

    public ConfirmClickListener(Object owner, Object view, Object payload, int kind) {
        this.owner = owner;
        this.checkBox = view;
        this.alias = payload;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                // An empty alias keeps the dialog open. Otherwise the alias is handed to the
                // waiting PkcsInstallTask through pendingAlias.
                AddCertActivity activity = (AddCertActivity) owner;
                EditText editText = (EditText) ((View) checkBox).findViewById(R.id.cert_alias_edit);
                String name = editText.getText().toString().trim();
                if (name.length() == 0) {
                    return;
                }
                activity.pendingAlias = name;
                ((AlertDialog) alias).dismiss();
                synchronized (activity.lock) {
                    activity.lock.notify();
                }
                return;
            }
            case 1: {
                // Every field must be filled; otherwise the dialog stays open.
                VpnLoginDialog session = (VpnLoginDialog) owner;
                String user = session.userNameField.getText().toString().trim();
                String server = session.serverField.getText().toString().trim();
                String password = session.passwordField.getText().toString();
                if (user.length() == 0 || server.length() == 0 || password.length() == 0) {
                    return;
                }
                session.userName = user;
                session.inputAddress = server;
                ((InputMethodManager) ((Activity) checkBox).getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(session.userNameField.getWindowToken(), 0);
                ((AlertDialog) alias).dismiss();
                session.startThread();
                return;
            }
            default: {
                // Checking asks for the password and stores it; unchecking asks before the stored
                // password is forgotten.
                CertListAdapter adapter = (CertListAdapter) owner;
                if (((CheckBox) checkBox).isChecked()) {
                    CertStore.getState().requestPassword(adapter.activity, (String) alias, new TypedHolder(25, this));
                    return;
                }
                AppAlertDialogBuilder builder = new AppAlertDialogBuilder(adapter.activity);
                builder.setTitle(R.string.cert_info_title);
                builder.setMessage(R.string.dialog_forget_cert_password);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_ok, new CertDialogClickListener(this, 0));
                builder.setNegativeButton(R.string.dialog_cancel, new CertDialogClickListener(this, 1));
                builder.show();
            }
        }
    }
}
