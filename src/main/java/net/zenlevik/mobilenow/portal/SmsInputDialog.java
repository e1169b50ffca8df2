/*
 * Collects an SMS verification code and hands it back to VpnState. On creation it shows a
 * wrong-code message if the intent's RESULT extra contains the wrong-code phrase; otherwise it
 * starts a repeating one-second timer. Login, cancel and back each store a new AuthRequestBuilder
 * in VpnState.vpnSdkData.mSmsInput, pass it to VpnState.setConfigAndNotify and finish. Resend
 * presses are counted in vpn.sdk.VpnState.logLevel, and cancel and back reset that count to zero.
 */
package net.zenlevik.mobilenow.portal;

import app.auth.AuthRequestBuilder;
import app.auth.VPNSdkData;
import app.vpn.VpnState;
import app.vpn.VpnStatusTask;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;

import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.base.BaseActivity;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.browser.DelayedAction;

public class SmsInputDialog extends BaseActivity {
   /**
    * Null until startResendTimer first runs; it is replaced on each start and cancelled in
    * onDestroy.
    */
   public Timer resendTimer;
   public EditText codeField;
   public TextView messageView;
   public TextView infoView;
   public TextView noticeView;
   public View contentView;
   /**
    * Set back to 30 on every startResendTimer call; this class only ever writes it.
    */
   public int countdownSeconds = 30;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_sms_input);
      codeField = (EditText)findViewById(R.id.sms_code);
      messageView = (TextView)findViewById(R.id.sms_message);
      infoView = (TextView)findViewById(R.id.sms_info);
      noticeView = (TextView)findViewById(R.id.sms_notice);
      contentView = findViewById(R.id.sms_resend);
      String errorMsg = null;
      Bundle extras = this.getIntent().getExtras();
      // Only a RESULT containing the wrong-code phrase changes the flow; any other value, or none,
      // leads to starting the timer.
      String msg = extras.getString("RESULT");
      if (msg != null && msg.contains("The verification code is wrong")) {
         errorMsg = this.getString(R.string.wrong_sms_code);
      }

      // When the wrong-code message is shown, no timer starts here, though a resend press still
      // starts one.
      if (errorMsg != null && errorMsg.length() > 0) {
         messageView.setText(errorMsg);
      } else {
         startResendTimer();
      }

   }

   @Override
   public final void onDestroy() {
      // The timer is null when onCreate took the wrong-code path and resend was never pressed.
      if (resendTimer != null) {
         resendTimer.cancel();
      }

      super.onDestroy();
   }

   public void clickLogin(View v) {
      String code = codeField.getText().toString();
      // An empty field does nothing and leaves the dialog open.
      if (code != null && code.length() >= 1) {
         AuthRequestBuilder smsInput = new AuthRequestBuilder();
         smsInput.field1 = code;
         // The method is copied from vpn.sdk.VpnState.getAuthInput(), so the reply carries the
         // method of the input being answered.
         smsInput.method = vpn.sdk.VpnState.getAuthInput().method;
         ArrayMobileApp.putStoredString("is_start_from_web", "false");
         VPNSdkData
                 sdkData = VpnState.vpnSdkData;
         sdkData.mSmsInput = smsInput;
         VpnState.setConfigAndNotify(smsInput);
         finish();
      }
   }

   public void clickCancel(View v) {
      // A later dialog then starts with a fresh allowance of three resends.
      vpn.sdk.VpnState.logLevel = 0;
      AuthRequestBuilder smsInput = new AuthRequestBuilder();
      smsInput.canceled = true;
      VpnState.vpnSdkData.mSmsInput = smsInput;
      VpnState.setConfigAndNotify(smsInput);
      finish();
   }

   public void clickResend(View v) {
      ++vpn.sdk.VpnState.logLevel;
      // Example: the first press makes the count 1 and the third makes it 3, and both still
      // resend. The fourth makes it 4 and only shows the limit message, and later presses keep
      // raising the count.
      if (vpn.sdk.VpnState.logLevel > 3) {
         messageView.setText(R.string.sms_resend_limit);
      } else {
         String msg = messageView.getText().toString();
         // Only the wrong-code and code-sent texts are swapped for the resent text; any other
         // message is left as it is.
         if (msg.equals(this.getString(R.string.wrong_sms_code)) || msg.equals(this.getString(R.string.sms_code_sent))) {
            messageView.setText(R.string.sms_resent);
         }

         // Unlike login and cancel, resend stores an empty builder without calling
         // setConfigAndNotify. It then starts VpnStatusTask(3) on a thread of its own.
         AuthRequestBuilder smsInput = new AuthRequestBuilder();
         VpnState.vpnSdkData.mSmsInput = smsInput;
         ArrayMobileApp
                 app = vpn.sdk.VpnState.applicationContext;
         (new Thread(new VpnStatusTask(3))).start();
         this.startResendTimer();
      }
   }

   @Override
   public final void onBackPressed() {
      // Back does the same as clickCancel.
      vpn.sdk.VpnState.logLevel = 0;
      AuthRequestBuilder smsInput = new AuthRequestBuilder();
      smsInput.canceled = true;
      VpnState.vpnSdkData.mSmsInput = smsInput;
      VpnState.setConfigAndNotify(smsInput);
      finish();
   }

   public final void startResendTimer() {
      countdownSeconds = 30;
      // A cancelled Timer cannot be scheduled again, so the old one is stopped and a new one is
      // made; at most one schedule runs at a time.
      if (resendTimer != null) {
         resendTimer.cancel();
      }

      resendTimer = new Timer();
      DelayedAction task = new DelayedAction(1, this);
      Timer timer = resendTimer;
      // The task runs at once and then every 1000 ms until the timer is cancelled.
      timer.scheduleAtFixedRate(task, 0L, 1000L);
   }
}
