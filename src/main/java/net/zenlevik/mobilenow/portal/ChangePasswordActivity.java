/*
 * Collects a new password from two fields, hands it back to the VPN state, and keeps a static list
 * of per-server password entries in step with the outcome. buildPasswordList fills passwordEntries
 * from the policy behind the current auth input: first the policy's own host, then retryCount
 * rules, each paired with its stored password as decrypted by resolvePassword. clickLogin
 * validates the entry, writes it into the shared AuthRequestBuilder's field1 and notifies;
 * clickCancel and the back key mark that input canceled instead. The static onPasswordUpdated then
 * applies a successful change to the matching list entry, auth attribute and password row, and
 * clears password fields in the auth input.
 */
package net.zenlevik.mobilenow.portal;

import app.broadcast.DispatchHandler;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import net.zenlevik.mobilenow.data.PasswordStore;

import app.auth.AuthAttribute;
import app.auth.AuthPolicy;
import app.auth.AuthRequestBuilder;
import app.auth.AuthRule;
import auth.AuthType;
import app.auth.VPNSdkData;
import app.core2.AppHelper;
import app.core.AppUtils;
import contract.PasswordsContract;
import kotlin.jvm.internal.Intrinsics;
import vpn.sdk.VpnState;
import app.vpn.ui.AppAlertDialogBuilder;
import app.vpn.ui.AppIntentHandler;
import app.vpn.ui.ProfileEntry;

import java.util.ArrayList;

import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.base.BaseActivity;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.data.TrafficDBProvider;

public class ChangePasswordActivity extends BaseActivity {

    /**
     * A single shared list: buildPasswordList clears and refills it and returns this same
     * instance, and onPasswordUpdated reads it.
     */
    public static final ArrayList passwordEntries = new ArrayList();

    public final DispatchHandler handler = new DispatchHandler(10, this);
    public EditText newPasswordField;
    public EditText confirmPasswordField;

    public static ArrayList buildPasswordList() {
        ArrayList list = passwordEntries;
        list.clear();
        // When there is no auth input, or no policy is found for it, the list is returned empty.
        AuthRequestBuilder authRequestBuilder = VpnState.getAuthInput();

        if (authRequestBuilder != null) {
            String authMethod = authRequestBuilder.method;
            // Falls back to the recorded pre-auth policy when no policy matches the method.
            AuthPolicy authPolicy = VpnState.getAuthInfo().findPolicy(authMethod);

            if (authPolicy == null) {
                authPolicy = app.vpn.VpnState.vpnSdkData.mRecordPreAuthMethod;
            }

            if (authPolicy != null) {
                String siteAddress = authPolicy.host;
                String serverName = authPolicy.path;
                // authType is used as an index into AuthType.values(), so it must be a valid
                // ordinal.
                AuthType serverType = AuthType.values()[authPolicy.authType];
                String resolved = resolvePassword(siteAddress);
                // Numbering starts at 1 for the policy host; with retryCount 2 the entries are
                // numbered 1, 2 and 3.
                int sequence = 1;

                ProfileEntry profileEntry = new ProfileEntry(siteAddress, resolved, serverName, serverType, sequence++);
                list.add(profileEntry);

                // The rules are read by index retryCount times, so rules must hold at least
                // retryCount items.
                for (int idx = 0; idx < authPolicy.retryCount; idx++) {
                    AuthRule rule = (AuthRule) authPolicy.rules.get(idx);
                    siteAddress = rule.name;
                    serverName = rule.description;
                    serverType = AuthType.values()[rule.authType];
                    resolved = resolvePassword(siteAddress);

                    profileEntry = new ProfileEntry(siteAddress, resolved, serverName, serverType, sequence++);
                    list.add(profileEntry);
                }
            }
        }

        return list;
    }

    public static boolean isPasswordAuthType(AuthType type) {
        return type == AuthType.AUTH_LDAP || type == AuthType.AUTH_LOCALDB;
    }

    /**
     * Returns null when samlCompliant is set, when the auth method is blank, or when nothing is
     * stored; otherwise it decrypts the password stored for the current user, the auth method and
     * serverName.
     */
    public static String resolvePassword(String serverName) {
        ArrayMobileApp app = VpnState.applicationContext;
        String resolved = null;

        if (!AppIntentHandler.instance.samlCompliant) {
            String authMethod = VpnState.getAuthInput().method;
            if (!AppUtils.isBlank(authMethod)) {
                PasswordStore helper = PasswordStore.instance;
                resolved = helper.getPassword(helper.currentUserId, authMethod, serverName);
            }

            if (!AppUtils.isBlank(resolved)) {
                resolved = AppHelper.decrypt(resolved);
            }
        }

        return resolved;
    }

    public static void onPasswordUpdated(final int errorCode, final String host) {
        Log.d("ChangePasswordActivity", "updatePassword, errorcode = " + errorCode);
        // A blank host, or an empty passwordEntries list, makes this call do nothing.
        if (AppUtils.isBlank(host)) {
            return;
        }

        ArrayList<ProfileEntry> passwords = passwordEntries;
        if (passwords.size() != 0) {
            // Zero is the success path; every other code is logged as a failed change.
            if (errorCode == 0) {
                String method = VpnState.getAuthInput().method;
                if (AppUtils.isBlank(method)) {
                    return;
                }
                AuthRequestBuilder config = VpnState.getAuthInput();
                // field1 holds the new password that clickLogin placed there.
                String newPwd = config.field1;
                for (int idx = 0; idx < passwords.size(); idx++) {
                    // Only the first entry whose name equals host is changed; the break after the
                    // save ends the search.
                    if (host.equals(passwords.get(idx).pair.name)) {
                        passwords.get(idx).pair.value = newPwd;

                        AuthRequestBuilder config2 = VpnState.getAuthInput();
                        // Likewise, only the first attribute named host receives the value and is
                        // flagged as changed.
                        for (int i = 0; i < config2.attributes.size(); i++) {
                            AuthAttribute p = (AuthAttribute) config2.attributes.get(i);
                            if (host.equals(p.name)) {
                                p.value = newPwd;
                                p.changed = true;
                                break;
                            }
                        }

                        // save to sqlite
                        int authServer = passwords.get(idx).code;
                        ArrayMobileApp app = VpnState.applicationContext;

                        if (!AppIntentHandler.instance.samlCompliant) {
                            boolean result;
                            PasswordStore passwordStore = PasswordStore.instance;
                            long id = passwordStore.currentUserId;
                            // Encrypted before storage, matching the decrypt in resolvePassword.
                            newPwd = AppHelper.encrypt(newPwd);

                            // The user id is placed in the text and the host is bound as the
                            // single parameter.
                            String query = "select passwords.id, passwords.user_pwd, passwords.auth_server  from passwords where user_id="
                                    + id + " and passwords.auth_server=?";

                            ContentResolver resolver = (ContentResolver) passwordStore.contentResolver;
                            ContentProviderClient client = resolver.acquireContentProviderClient("net.zenlevik.mobilenow.data");
                            Cursor cursor = ((TrafficDBProvider) client
                                    .getLocalContentProvider())
                                    .dbHelper.getReadableDatabase().rawQuery(query, new String[]{host});
                            client.release();

                            // An existing row for this user and server is updated. Otherwise the
                            // encrypted value is passed to passwordStore.savePassword with the method and host.
                            if (cursor != null && cursor.moveToNext()) {
                                ContentValues values = new ContentValues();
                                values.put("user_pwd", newPwd);
                                String where_user_id = "user_id = ? and auth_server= ?";
                                int count = resolver.update(PasswordsContract.CONTENT_URI, values, where_user_id, new String[]{String.valueOf(id), host});
                                // Counts as saved when at least one row was updated; the result is
                                // only logged.
                                result = count != 0;
                            } else {
                                result = passwordStore.savePassword(id, method, host, newPwd);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                            Log.v("ChangePasswordActivity", "updatePassword, result =" + result);
                        }
                        break;
                    }
                }

                // Clear password from AuthRequestBuilder
                config = VpnState.getAuthInput();
                // On success all three fields are blanked, even if no entry matched host.
                config.field1 = "";
                config.field2 = "";
                config.field3 = "";
            } else {
                Log.d("ChangePasswordActivity", "changed password failed.");
                // On failure only field1 is cleared, and only when an auth input exists.
                AuthRequestBuilder config = VpnState.getAuthInput();
                if (config != null) {
                    config.field1 = "";
                }
            }
        }
    }

    public void clickCancel(View view) {
        VpnState.sdkReady = false;
        AuthRequestBuilder authInput = VpnState.getAuthInput();
        // With no auth input, a new builder is stored in vpnSdkData so that the cancel flag still
        // reaches the SDK; a null vpnSdkData raises Kotlin's uninitialized-property exception.
        if (authInput == null) {
            authInput = new AuthRequestBuilder();
            VPNSdkData data = app.vpn.VpnState.vpnSdkData;
            if (data != null) {
                data.mAuthInput = authInput;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
                throw null;
            }
        }

        authInput.canceled = true;
        app.vpn.VpnState.setConfigAndNotify(authInput);
        finish();
    }

    public void clickLogin(View view) {
        // Both values are trimmed first, so surrounding spaces neither count toward the length nor
        // cause a mismatch.
        String newPwd = newPasswordField.getText().toString().trim();
        String confirmPwd = confirmPasswordField.getText().toString().trim();

        // Blank or mismatched entries are rejected first; after that, length is checked, so 32
        // characters pass and 33 are rejected.
        if (AppUtils.isBlank(newPwd) || AppUtils.isBlank(confirmPwd) || !newPwd.equals(confirmPwd)) {
            showErrorDialog(R.string.account_setting_active_password_error);
        } else if (newPwd.length() > 32) {
            showErrorDialog(R.string.account_setting_password_length_error);
        } else {
            AuthRequestBuilder authInput = VpnState.getAuthInput();
            authInput.field1 = newPwd;
            authInput.canceled = false;
            app.vpn.VpnState.setConfigAndNotify(authInput);
            finish();
        }
    }

    @Override
    public final void onBackPressed() {
        // The back key goes through clickCancel, so leaving this way marks the input canceled and
        // finishes.
        clickCancel(null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);

        final Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to 0; any nonzero code sends message what=1 to the handler.
            int errorcode = intent.getIntExtra("change.pwd.errorcode", 0);
            if (errorcode != 0) {
                Message m = handler.obtainMessage();
                m.what = 1;
                m.sendToTarget();
            }
        }

        newPasswordField = (EditText) findViewById(R.id.text_newpassword);
        confirmPasswordField = (EditText) findViewById(R.id.text_newpassword1);
        // sdkReady is raised only when the connection state is not 2; otherwise it keeps its
        // current value.
        if (VpnState.getConnectionState() != 2) {
            VpnState.sdkReady = true;
        }
    }

    public final void showErrorDialog(int resId) {
        AppAlertDialogBuilder dialogBuilder = new AppAlertDialogBuilder(this);
        // The title is fixed; only the message varies with resId, and the dialog is built with
        // cancelable set to false.
        dialogBuilder.setTitle(R.string.dialog_error);
        dialogBuilder.setMessage(resId);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.button_ok, null);
        dialogBuilder.show();
    }
}
