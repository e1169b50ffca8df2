/*
 * Shows the SMX password screen. onCreate fills the SmxMatrix grids with a response generated from
 * the stored username and the SmxInfo challenge, may swap the label and hint, and posts any status
 * text that is not OK to the handler. onGetHash hashes the typed password, stores it in an
 * AuthRequestBuilder in the SDK data, notifies VpnState and finishes; if that fails, it posts the
 * exception message instead. Cancel, back and generation errors store a canceled request and
 * finish.
 */
package net.zenlevik.mobilenow.portal.smx;

import app.vpn.VpnState;

import app.broadcast.DispatchHandler;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.base.BaseActivity;


import app.auth.SmxInfo;
import app.auth.AuthRequestBuilder;

import auth.challenge.ChallengeCodeGenerator;


public class SmxInputPassword extends BaseActivity {
   public static final int DEFAULT_STATE = 0;
   public static int requestCode;

   public final DispatchHandler handler = new DispatchHandler(14, this);


   public void cancel(View view) {
      this.cancelAndFinish();
   }

   /**
    * Matrix i is the view named matrix(i+1) and shows digits i*16 to i*16+15, so count matrices
    * need count*16 characters. For example, matrix3 shows characters 32 to 47.
    */
   public final void fillMatrices(int count, int firstIndex, String digits) {
      SmxMatrix[] matrices = new SmxMatrix[count];

      for(int i = 0; i < count; ++i) {
         String idName = "matrix" + (i + 1);
         matrices[i] = (SmxMatrix)this.findViewById(this.getResources().getIdentifier(idName, "id", this.getPackageName()));
         matrices[i].fillDigits(i * 16, digits);
      }

      // With three matrices the row for the fourth matrix is hidden.
      if(count == 3) {
         ((RelativeLayout)this.findViewById(R.id.matrix4_row)).setVisibility(View.GONE);
      }

   }

   public final void cancelAndFinish() {
      AuthRequestBuilder authInput = new AuthRequestBuilder();
      authInput.canceled = true;
      VpnState.getSdkData().mSmxAuthInput = authInput;
      VpnState.setConfigAndNotify(authInput);
      this.finish();
   }

   @Override
   public final void onBackPressed() {
      super.onBackPressed();
      this.cancelAndFinish();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      SmxInfo info = vpn.sdk.VpnState.getSmxInfo();
      this.setContentView(R.layout.activity_smx_password);
      String status = info.errMsg;
      boolean useAlternateLabels;
      // Type 2 swaps in an alternate label and hint. Other types keep the layout defaults.
      // (action holds the type plus 1.)
      if((info.action - 1) == 2) {
         useAlternateLabels = true;
      } else {
         useAlternateLabels = false;
      }

      if(useAlternateLabels) {
         ((TextView)this.findViewById(R.id.smx_label)).setText(this.getString(R.string.smx_label_alternate));
         ((EditText)this.findViewById(R.id.smx_password)).setHint(this.getString(R.string.smx_password_hint));
      }

      String key = vpn.sdk.VpnState.getSmxAuthInput().username;

      // Any exception from generating or filling, including a response too short for boxCount
      // grids, cancels the challenge and returns before the status check.
      try {
         new ChallengeCodeGenerator();
         String response = ChallengeCodeGenerator.genResponse(key, info.boxCount, info.matrixResult, String.valueOf(info.charCheck));
         this.fillMatrices(info.boxCount, 1, response);
      } catch (Exception e) {
         this.cancelAndFinish();
         return;
      }

      // A null status, "OK", or the other accepted word leaves the screen quiet; anything else
      // goes to the handler as obj.
      if(status != null) {
         if(status.trim().equalsIgnoreCase("OK")) {
            ;
         } else if(status.trim().equalsIgnoreCase("正常")) {
            ;
         } else {
            Message message = this.handler.obtainMessage();
            message.obj = status;
            message.sendToTarget();
         }
      }
   }

   /**
    * If the password field is missing, an empty string is used, and it is still hashed and sent.
    */
   public void onGetHash(View view) {
      EditText passwordInput = (EditText)this.findViewById(R.id.smx_password);
      String password;
      if(passwordInput == null) {
         password = "";
      } else {
         password = passwordInput.getText().toString();
      }

      SmxInfo info = vpn.sdk.VpnState.getSmxInfo();
      String key = vpn.sdk.VpnState.getSmxAuthInput().username;
      new ChallengeCodeGenerator();

      try {
         // If regenerating the response throws, the hash is not sent, and the exception message
         // goes to the handler instead.
         ChallengeCodeGenerator.genResponse(key, info.boxCount, info.matrixResult, String.valueOf(info.charCheck));
         String hash = ChallengeCodeGenerator.getHash(password);
         AuthRequestBuilder authInput = new AuthRequestBuilder();
         // Only the hash is sent, in field1; the plain password is not put in the request.
         authInput.field1 = hash;
         VpnState.getSdkData().mSmxAuthInput = authInput;
         VpnState.setConfigAndNotify(authInput);
         this.finish();
      } catch (Exception e) {
         String message = e.getMessage();
         // The message uses what 0 with the exception text as obj, and the activity stays open.
         this.handler.obtainMessage(0, message).sendToTarget();
      }
   }
}
