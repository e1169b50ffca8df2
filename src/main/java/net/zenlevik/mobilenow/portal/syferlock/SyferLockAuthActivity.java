/*
 * Collects the SyferLock username and, when the first auth policy has secretStorage set, a second
 * value prefilled from PasswordStore. clickLogin checks the required fields and builds an
 * AuthRequestBuilder with the policy method, the trimmed username, the second value, and that
 * value as an AuthAttribute. It stores the request as mSyterlockLoginInput and notifies VpnState.
 * Cancel and back store a canceled request with empty fields the same way; both paths finish the
 * activity, while a failed check shows a dialog and keeps the screen open.
 */
package net.zenlevik.mobilenow.portal.syferlock;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.zenlevik.mobilenow.data.PasswordStore;

import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.base.BaseActivity;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;

import app.vpn.VpnState;
import app.vpn.ui.AppAlertDialogBuilder;

import app.auth.AuthPolicy;
import app.auth.AuthAttribute;
import app.auth.AuthRequestBuilder;

import app.core2.AppHelper;


public class SyferLockAuthActivity extends BaseActivity {
    public EditText accountInput;
    /**
     * The first auth policy, read in onCreate; its method is copied into the login request.
     */
    public AuthPolicy account;

    public EditText secondInput;
    public View secondInputContainer;

    public void clickCancel(final View view) {
        cancelAndFinish();
    }

    public void clickLogin(View v) {
        // An empty username moves focus to that field and shows a tip dialog that cannot be
        // canceled and whose OK button has no listener. It then returns without sending anything.
        if (accountInput.length() == 0) {
            accountInput.requestFocus();
            AppAlertDialogBuilder appAlertDialogBuilder = new AppAlertDialogBuilder(this);
            appAlertDialogBuilder.setTitle(R.string.tip_title);
            appAlertDialogBuilder.setMessage(R.string.input_required);
            appAlertDialogBuilder.setCancelable(false);
            appAlertDialogBuilder.setPositiveButton(R.string.ok, null);
            appAlertDialogBuilder.show();
            return;
        }

        // The second field is required only when the policy stores a secret, which is the same
        // condition under which onCreate shows it.
        if( vpn.sdk.VpnState.getAuthInfo().getAuthPolicy(0).secretStorage != 0) {
            if (secondInput.length() == 0) {
                secondInput.requestFocus();
                AppAlertDialogBuilder appAlertDialogBuilder = new AppAlertDialogBuilder(this);
                appAlertDialogBuilder.setTitle(R.string.tip_title);
                appAlertDialogBuilder.setMessage(R.string.input_required);
                appAlertDialogBuilder.setCancelable(false);
                appAlertDialogBuilder.setPositiveButton(R.string.ok, null);
                appAlertDialogBuilder.show();
                return;
            }
        }

        AuthRequestBuilder authInput = new AuthRequestBuilder();
        authInput.method = account.method;
        authInput.username = accountInput.getText().toString().trim();
        authInput.field1 = secondInput.getText().toString().trim();
        authInput.attributes.clear();
        // The tag holds an AuthAttribute only when onCreate showed the field, so the attribute is
        // added only then, with its value updated to the current trimmed text.
        if (secondInput.getVisibility() == View.VISIBLE) {
            AuthAttribute authAttribute = (AuthAttribute) secondInput.getTag();
            authAttribute.value = secondInput.getText().toString().trim();
            authInput.attributes.add(authAttribute);
        }
        authInput.canceled = false;
        // Records that this login was not started from the web, before the notification.
        ArrayMobileApp.putStoredString("is_start_from_web", "false");
        VpnState.vpnSdkData.mSyterlockLoginInput = authInput;
        VpnState.setConfigAndNotify(authInput);
        this.finish();
    }

    public final void cancelAndFinish() {
        AuthRequestBuilder authInput = new AuthRequestBuilder();
        authInput.username = "";
        authInput.field1 = "";
        authInput.canceled = true;
        VpnState.vpnSdkData.mSyterlockLoginInput = authInput;
        VpnState.setConfigAndNotify(authInput);
        this.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_syferlock_auth);
        this.accountInput = (EditText) this.findViewById(R.id.input_username);
        this.secondInput = (EditText) this.findViewById(R.id.input_password);

        // Prefills the username with the SDK's current user name.
        this.accountInput.setText(VpnState.getSdkData().currentUserName);
        this.secondInputContainer = this.findViewById(R.id.second_input_layout);


        account = vpn.sdk.VpnState.getAuthInfo().getAuthPolicy(0);

        // With a policy that stores a secret, the saved value for the current user, method and
        // policy name is decrypted into the field and kept as the tag attribute. Focus then goes
        // to the first empty field.
        if( account != null && account.secretStorage != 0) {
            PasswordStore store = PasswordStore.instance;
            String secondValue = AppHelper.decrypt(store.getPassword(store.currentUserId, account.method, account.name));
            secondInput.setText(secondValue);
            secondInput.setTag(new AuthAttribute(account.name, secondValue));
            secondInput.addTextChangedListener(new AttributeChangeWatcher(this, 2));
            if (this.accountInput.length() == 0) {
                this.accountInput.requestFocus();
            } else if (secondInput.length() == 0) {
                secondInput.requestFocus();
            }
        } else{
            // Otherwise both the field and its container are hidden, so clickLogin adds no
            // attribute.
            secondInput.setVisibility(View.GONE);
            secondInputContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed is not called; cancelAndFinish alone closes the screen.
        cancelAndFinish();
    }
}
