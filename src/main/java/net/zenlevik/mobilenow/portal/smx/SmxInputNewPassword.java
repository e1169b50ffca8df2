/*
 * Shows a password-change screen for the SMX challenge. On creation it builds a digit string from
 * the stored username and the current SmxInfo challenge, fills two banks of SmxMatrix grids from
 * it, and passes any status text that is not OK to the handler. Submitting stores an
 * AuthRequestBuilder holding the current and new passwords in the SDK data and notifies through
 * VpnState.setConfigAndNotify. Cancel, the back key and a generation failure store a canceled
 * request the same way, and each of these paths finishes the activity.
 */
package net.zenlevik.mobilenow.portal.smx;

import app.vpn.VpnState;

import app.broadcast.DispatchHandler;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.regex.Pattern;

import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.base.BaseActivity;

import app.auth.SmxInfo;
import app.auth.AuthRequestBuilder;

import auth.challenge.ChallengeCodeGenerator;
import auth.challenge.GenerationException;


public class SmxInputNewPassword extends BaseActivity {
   public static final int DEFAULT_STATE = 0;
   public static int requestCode;
   /**
    * The server status text from onCreate is sent through this handler as the message object.
    */
   public final DispatchHandler handler = new DispatchHandler(13, this);


   public void cancel(View view) {
      this.cancelAndFinish();
   }

   public void clickChangePasswd(View view) {
      // Both values are trimmed, so leading or trailing spaces the user types never reach the
      // request.
      String password = ((EditText)this.findViewById(R.id.smx_current_password)).getText().toString().trim();
      String newPassword = ((EditText)this.findViewById(R.id.smx_new_password)).getText().toString().trim();
      AuthRequestBuilder authInput = new AuthRequestBuilder();
      authInput.field1 = password;
      authInput.field2 = newPassword;
      // The request is put into the SDK data before the notification, so it is already in place
      // when setConfigAndNotify runs.
      VpnState.getSdkData().mSmxAuthInput = authInput;
      VpnState.setConfigAndNotify(authInput);
      this.finish();
   }

   /**
    * Views are found by name as matrix(firstIndex+i), and matrix i reads the 16 digits that start
    * at i*16. With count 3 and firstIndex 5 this fills matrix5 to matrix7 from digits 0 to 47, so
    * digits needs at least count*16 characters or subSequence throws.
    */
   public final void fillMatrices(int count, int firstIndex, String digits) {
      SmxMatrix[] matrices = new SmxMatrix[count];

      for(int i = 0; i < count; ++i) {
         String idName = "matrix" + (i + firstIndex);
         matrices[i] = (SmxMatrix)this.findViewById(this.getResources().getIdentifier(idName, "id", this.getPackageName()));
         matrices[i].fillDigits(i * 16, digits);
      }

      // With three matrices the fourth slot of each bank stays empty, so the rows for both matrix4
      // and matrix8 are hidden.
      if(count == 3) {
         ((RelativeLayout)this.findViewById(R.id.matrix4_row)).setVisibility(View.GONE);
         ((RelativeLayout)this.findViewById(R.id.matrix8_row)).setVisibility(View.GONE);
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
      this.setContentView(R.layout.activity_smx_new_password);
      String key = vpn.sdk.VpnState.getSmxAuthInput().username;
      String challenge = info.matrixResult;
      String counter = String.valueOf(info.charCheck);
      int matrixCount = info.boxCount;
      new ChallengeCodeGenerator();

      String matrixDigits;
      try {
         // If generation fails the whole challenge is canceled and onCreate returns before any
         // grid is filled.
         matrixDigits = ChallengeCodeGenerator.genMatrix2(key, matrixCount, challenge, counter);
      } catch (GenerationException e) {
         this.cancelAndFinish();
         return;
      }

      // the part before the comma fills the matrices from "matrix1", the rest those from "matrix5"
      String[] parts = matrixDigits.split(Pattern.quote(new String(new char[]{','})), 2);
      // parts[1] exists only when the generated string contains a comma; the limit of 2 keeps any
      // later commas inside parts[1].
      this.fillMatrices(info.boxCount, 1, parts[0]);
      this.fillMatrices(info.boxCount, 5, parts[1]);
      String status = info.errMsg;
      // A null status, "OK", or the other accepted word shows nothing; each is compared trimmed
      // and case-insensitively. Any other text is posted to the handler as obj.
      if(status != null) {
         if(!status.trim().equalsIgnoreCase("OK")) {
            if(!status.trim().equalsIgnoreCase("正常")) {
               Message message = this.handler.obtainMessage();
               message.obj = status;
               message.sendToTarget();
            }

         }
      }
   }
}
