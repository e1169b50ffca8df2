/*
 * Shows a PIN prompt with a cleaned-up message from the INFO extra and publishes the user's
 * answer. Each exit (login, cancel or back) builds an AuthRequestBuilder, stores it as the SDK
 * data's mPinInput, passes it to setConfigAndNotify and finishes. Cancel and back mark the answer
 * canceled; login carries the typed PIN in field1.
 */
package net.zenlevik.mobilenow.portal;

import app.auth.AuthRequestBuilder;
import app.auth.VPNSdkData;
import app.vpn.VpnState;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.base.BaseActivity;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;

public class PinInputDialog extends BaseActivity {
    public TextView infoView;
    public View infoContainer;
    public EditText pwdEditText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pin_input_dialog);
        pwdEditText = (EditText) this.findViewById(R.id.pinInput);
        infoView = (TextView) this.findViewById(R.id.infoContent);
        infoContainer = this.findViewById(R.id.info);
        // The INFO extra must be present; without it, the replace call below throws.
        String info = this.getIntent().getExtras().getString("INFO");

        String filterStr = this.getIntent().getExtras().getString("INFO");
        // "\\n" is a literal backslash followed by n, not a newline; each one becomes a space, and
        // "<Ctrl-D>" markers are removed.
        filterStr = filterStr.replace("<Ctrl-D>", "").replace("\\n", " ").trim();
        // Collapse repeated spaces and drop line breaks
        StringBuilder result = new StringBuilder(filterStr);
        // Walks backward, so a deletion at i never shifts a character not yet visited; "a   b"
        // becomes "a b". Characters at indexes 0 and 1 are never removed.
        for (int i = result.length() - 1; i > 1; i--) {
            char pre = result.charAt(i - 1);
            char now = result.charAt(i);
            if (now == 32 && pre == 32) {
                result.deleteCharAt(i);
            } else if (now == 10) {
                result.deleteCharAt(i);
            }
        }
        filterStr = result.toString();
        // An empty message hides both info views rather than showing a blank area.
        if (filterStr == null || filterStr.length() < 1) {
            infoView.setVisibility(View.GONE);
            infoContainer.setVisibility(View.GONE);
        } else {
            infoView.setText(filterStr);
        }


        // Touches outside cannot dismiss the dialog, so it closes only through a path that
        // publishes an answer.
        this.setFinishOnTouchOutside(false);
    }

    public void clickCancel(View target) {
        AuthRequestBuilder pinAnswer = new AuthRequestBuilder();
        pinAnswer.canceled = true;
        VPNSdkData sdkData = VpnState.vpnSdkData;
        sdkData.mPinInput = pinAnswer;
        VpnState.setConfigAndNotify(pinAnswer);
        this.finish();
    }

    public void clickLogin(View target) {
        AuthRequestBuilder pinAnswer = new AuthRequestBuilder();
        pinAnswer.field1 = this.pwdEditText.getText().toString();
        VPNSdkData sdkData = VpnState.vpnSdkData;
        sdkData.mPinInput = pinAnswer;
        // Setting the flag to "false" stops PortalList.onStart from starting the VPN consent flow
        // that a web-started connection triggers.
        ArrayMobileApp.putStoredString("is_start_from_web", "false");
        VpnState.setConfigAndNotify(pinAnswer);
        this.finish();
    }

    @Override
    public final void onBackPressed() {
        AuthRequestBuilder pinAnswer = new AuthRequestBuilder();
        pinAnswer.canceled = true;
        VPNSdkData sdkData = VpnState.vpnSdkData;

        sdkData.mPinInput = pinAnswer;
        VpnState.setConfigAndNotify(pinAnswer);
        this.finish();
    }


}
