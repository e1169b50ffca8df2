/*
 * Shows twelve SyferLockMatrix groups filled from a 108-character string in the intent extras and
 * asks for a PIN. Login and cancel both reuse the mSyterlockLoginInput request already stored in
 * the SDK data: they set field1 and canceled on it, notify VpnState with it, and finish. The back
 * key follows the cancel path.
 */
package net.zenlevik.mobilenow.portal.syferlock;

import app.vpn.VpnState;

import android.os.Bundle;
import android.text.method.DialerKeyListener;
import android.view.View;
import android.widget.EditText;


import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.base.BaseActivity;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;

import app.vpn.ui.AppAlertDialogBuilder;

import app.auth.AuthRequestBuilder;

public class SyferlockGridPINActivity extends BaseActivity {
    public String gridChars;
    public EditText pinInput;

    public void clickCancel(View view) {
        // The stored request is changed in place, so any other fields it already held are sent
        // again unchanged.
        AuthRequestBuilder syterlockLoginInput = VpnState.getSdkData().mSyterlockLoginInput;
        syterlockLoginInput.field1 = "";
        syterlockLoginInput.canceled = true;
        VpnState.setConfigAndNotify(syterlockLoginInput);
        finish();
    }

    public void clickLogin(View v) {
        if (pinInput.length() == 0) {
            AppAlertDialogBuilder appAlertDialogBuilder = new AppAlertDialogBuilder(this);
            appAlertDialogBuilder.setTitle(R.string.tip_title);
            appAlertDialogBuilder.setMessage(R.string.input_required);
            appAlertDialogBuilder.setCancelable(false);
            appAlertDialogBuilder.setPositiveButton(R.string.ok, null);
            appAlertDialogBuilder.show();
            pinInput.requestFocus();
            return;
        }

        AuthRequestBuilder syterlockLoginInput = VpnState.getSdkData().mSyterlockLoginInput;
        // The PIN is not trimmed, unlike the fields on the login screen.
        syterlockLoginInput.field1 = pinInput.getText().toString().toString();
        syterlockLoginInput.canceled = false;
        ArrayMobileApp.putStoredString("is_start_from_web", "false");
        VpnState.setConfigAndNotify(syterlockLoginInput);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_syferlock_grid_pin);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.gridChars = extras.getString("syferlock_dynamaic_grid_chars");
        }

        this.pinInput = (EditText)this.findViewById(R.id.grid_pin);
        // DialerKeyListener limits typing to dial-pad characters such as digits, * and #.
        this.pinInput.setKeyListener(DialerKeyListener.getInstance());
        // Only a string of exactly 108 characters, twelve groups of nine, fills the grid. Any
        // other length, or a missing extra, leaves the boxes as the layout defines them.
        if (this.gridChars != null && this.gridChars.length() == 108) {
            String gridText = this.gridChars;
            SyferLockMatrix[] matrices = new SyferLockMatrix[12];

            for(int i = 0; i < 12; ++i) {
                String idName = "gridmatrix" + (i + 1);
                matrices[i] = (SyferLockMatrix)this.findViewById(this.getResources().getIdentifier(idName, "id", this.getPackageName()));
                // Group i shows characters i*9 to i*9+8, so group 3 takes characters 27 to 35.
                int offset = i * 9;

                SyferLockMatrix syferLockMatrix = matrices[i];
                // copy text from gridText
                int box;
                int charIndex;
                for(box = 0; box < 9; ++box) {
                    charIndex = offset + box;
                    CharSequence digit = gridText.subSequence(charIndex, charIndex + 1);
                    syferLockMatrix.boxes[box].setText(digit);
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // This does the same as clickCancel, and super.onBackPressed is not called.
        AuthRequestBuilder syterlockLoginInput = VpnState.getSdkData().mSyterlockLoginInput;
        syterlockLoginInput.field1 = "";
        syterlockLoginInput.canceled = true;
        VpnState.setConfigAndNotify(syterlockLoginInput);
        finish();
    }
}
