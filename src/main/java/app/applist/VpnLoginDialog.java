/*
 * Shows a login dialog on the current activity, prefilled with the stored user name, that the back
 * key cannot dismiss. The connect and cancel buttons are handed to listeners that receive this
 * session and the activity; the connect listener also receives the dialog. Nothing is shown when a
 * session is already started or no activity is current.
 */
package app.applist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.browser.ConfirmClickListener;
import net.zenlevik.mobilenow.browser.DialogClickHandler;
import net.zenlevik.mobilenow.browser.R;
import app.vpn.VpnState;

/**
 * Shows a dialog asking for user name, password and server before connecting.
 */
public final class VpnLoginDialog extends RdpHostSession {

    public EditText passwordField;
    public EditText userNameField;
    public EditText serverField;

    @Override
    public final void launch() {
        // Reads the inherited started flag under its lock so that a running session is not
        // launched again.
        synchronized (started) {
            if (started) {
                return;
            }
        }
        // Clears the address and user name left from an earlier attempt before new input is
        // collected.
        inputAddress = "";
        resolvedAddress = "";
        userName = "";
        Activity activity = ArrayMobileApp.getCurrentActivity();
        if (activity != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(activity.getString(R.string.connectRDP));
            // The positive button gets no listener here; its listener is attached after show, so a
            // click does not dismiss the dialog automatically.
            dialogBuilder.setPositiveButton(activity.getString(R.string.connect), null);
            dialogBuilder.setNegativeButton(activity.getString(android.R.string.cancel), new DialogClickHandler(this, 3, activity));
            dialogBuilder.setCancelable(false);
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout dialog = (LinearLayout) layoutInflater.inflate(R.layout.vpnsdk_dialog, null);
            dialogBuilder.setView(dialog);
            userNameField = dialog.findViewById(R.id.vpnsdk_user);
            passwordField = dialog.findViewById(R.id.vpnsdk_password);
            serverField = dialog.findViewById(R.id.vpnsdk_server);
            userNameField.setText(VpnState.vpnSdkData.currentUserName);
            AlertDialog alert = dialogBuilder.create();
            alert.show();
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            // getButton returns the button only after the dialog is shown, which is why this
            // follows show and is null-checked.
            Button doConnect = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            if (doConnect != null) {
                doConnect.setOnClickListener(new ConfirmClickListener(this, activity, alert, 1));
            }
        }
    }
}
