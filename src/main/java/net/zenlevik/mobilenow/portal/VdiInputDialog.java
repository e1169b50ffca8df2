/*
 * Asks for a username and password and hands them to VpnState as an AuthRequestBuilder, which it
 * stores in vpnSdkData.mVdiInput before calling setConfigAndNotify. Cancel and back both go
 * through cancelLogin, which sends the same kind of object with empty fields and canceled set.
 * Each path finishes the activity.
 */
package net.zenlevik.mobilenow.portal;

import app.auth.AuthRequestBuilder;
import app.auth.VPNSdkData;
import app.vpn.VpnState;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.base.BaseActivity;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;

public class VdiInputDialog extends BaseActivity {
   public EditText usernameField;
   public EditText passwordField;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_vdi_input);
      usernameField = (EditText) findViewById(R.id.input_username);
      passwordField = (EditText) findViewById(R.id.input_password);
      // A touch outside no longer finishes the activity, so it closes through login, cancel or
      // back, and each of these notifies VpnState.
      setFinishOnTouchOutside(false);
   }

   public void clickLogin(View v) {
      AuthRequestBuilder vdiInput = new AuthRequestBuilder();
      // The username is trimmed and the password is kept as typed; empty fields are still sent,
      // since nothing here checks them.
      vdiInput.username = this.usernameField.getText().toString().trim();
      vdiInput.field1 = this.passwordField.getText().toString();
      VPNSdkData
              sdkData = VpnState.vpnSdkData;
      sdkData.mVdiInput = vdiInput;
      VpnState.setConfigAndNotify(vdiInput);
      ArrayMobileApp.putStoredString("is_start_from_web", "false");
      this.finish();
   }

   public void clickCancel(View v) {
      this.cancelLogin();
   }

   @Override
   public final void onBackPressed() {
      this.cancelLogin();
   }

   public final void cancelLogin() {
      AuthRequestBuilder vdiInput = new AuthRequestBuilder();
      // Explicit empty strings go along with the canceled flag.
      vdiInput.username = "";
      vdiInput.field1 = "";
      vdiInput.canceled = true;
      VPNSdkData
              sdkData = VpnState.vpnSdkData;
      sdkData.mVdiInput = (vdiInput);
      VpnState.setConfigAndNotify(vdiInput);
      finish();
   }
}
