/*
 * Handles the finger and gesture login switches on the settings page and keeps the stored login
 * password in step with them. Turning a switch on launches its setup screen and leaves the flag
 * for that screen's callback to write; turning it off writes the flag at once. After any change,
 * if the account neither saves its password nor has either flag on, the stored passwords and the
 * kept quick-login password are removed.
 */
package app.vpn.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.databinding.BaseObservable;

import com.android.fingerprint.auth.ui.FingerLoginActivity;
import com.android.gesture.auth.ui.GestureLoginActivity;

import app.auth.AuthPolicy;
import app.binding.BaseSwitchPairBinding;
import app.compat.TypedHolder;
import app.core2.AppHelper;
import net.zenlevik.mobilenow.data.PasswordStore;
import net.zenlevik.mobilenow.portal.ShSwitchView;
import vpn.sdk.VpnState;

public final class LoginSwitchHandler extends BaseObservable {

    public String title;
    public String subtitle;
    public boolean fingerEnabled;
    public boolean gestureEnabled;

    public final SettingsFragment owner; // 外部持有者

    public LoginSwitchHandler(SettingsFragment owner) {
        super();
        this.owner = owner;
        this.title = "";
        this.subtitle = "";
        this.fingerEnabled = false;
        this.gestureEnabled = false;
    }

    /**
     * 登录方式 Switch 选中状态变更
     */
    public final void onSwitchToggled(ShSwitchView switchView, boolean checked) {
        // With no current account nothing happens, because every key ends in the accountId; for
        // example, account "42" uses "IS_START_FINGER_LOGIN42".
        if (VpnState.currentAccount != null) {
            BaseSwitchPairBinding binding = owner.binding;

            // 指纹登录
            if (switchView == binding.fingerSwitch) {
                String key = "IS_START_FINGER_LOGIN" + VpnState.currentAccount.accountId;
                // Setup starts only when the switch goes on while the stored flag is off. The flag
                // itself stays off until FingerLoginCallback gets result 0.
                if (!TypedHolder.getInstance().getBooleanPref(key) && checked) {
                    Activity activity = owner.getActivity();
                    FingerLoginCallback callback = new FingerLoginCallback(this, checked);
                    activity.startActivity(new Intent(activity, FingerLoginActivity.class));
                    FingerLoginActivity.resultCallback = callback;
                }

                if (!checked) {
                    TypedHolder.getInstance().putBooleanPref("IS_START_FINGER_LOGIN" + VpnState.currentAccount.accountId, checked);
                }

            }
            // 手势登录
            else if (switchView == binding.gestureSwitch) {
                String key = "IS_START_GESTURE_LOGIN" + VpnState.currentAccount.accountId;
                if (!TypedHolder.getInstance().getBooleanPref(key) && checked) {
                    Activity activity = owner.getActivity();
                    GestureLoginCallback callback = new GestureLoginCallback(checked);

                    // Opens the gesture screen in set mode with an empty old password;
                    // GestureLoginCallback stores the flag if setup succeeds.
                    Intent intent = new Intent(activity, GestureLoginActivity.class);
                    intent.putExtra("GESTURE_OPERATIon_TYPE", "GESTURE_OPERATIon_TYPE_SET");
                    intent.putExtra("GESTURE_OLD_PASSWORD", "");
                    activity.startActivity(intent);
                    GestureLoginActivity.resultCallback = callback;
                    GestureLoginActivity.helpClickListener = null;
                } else {
                    // Reached when the switch goes off, and also when the flag is already on, in
                    // which case true is simply written again.
                    TypedHolder.getInstance().putBooleanPref("IS_START_GESTURE_LOGIN" + VpnState.currentAccount.accountId, checked);
                }
            }

            // 指纹与手势登录均未开启时
            if (!VpnState.currentAccount.savePassword
                    && !TypedHolder.getInstance().getBooleanPref("IS_START_FINGER_LOGIN" + VpnState.currentAccount.accountId)
                    && !TypedHolder.getInstance().getBooleanPref("IS_START_GESTURE_LOGIN" + VpnState.currentAccount.accountId)) {
                // This reads the stored flags, not the switches. Enabling finger while gesture is
                // off and savePassword is false still clears the passwords here, and
                // keepLoginPassword saves them again once setup succeeds.
                PasswordStore helper = PasswordStore.instance;
                helper.deletePasswords(helper.currentUserId);
                // The password kept for quick login goes too: connecting no longer asks for finger or gesture
                ((SharedPreferences) TypedHolder.getInstance().target).edit().remove("LDB_LOCAL_PS" + VpnState.currentAccount.accountId).commit();
            }
        }
    }

    /** Keeps the login password on the device (LDB_LOCAL_PS): connecting then asks for finger or gesture (DownloadThread case 4). */
    public static void keepLoginPassword() {
        // The password is field1 of the current auth input; with no input, or a null field1, an
        // encrypted empty string is stored. currentAccount must be set, since its accountId is
        // read unchecked.
        String password = VpnState.getAuthInput() != null ? VpnState.getAuthInput().field1 : null;
        ((SharedPreferences) TypedHolder.getInstance().target).edit().putString("LDB_LOCAL_PS" + VpnState.currentAccount.accountId, AppHelper.encrypt(password != null ? password : "")).commit();
        // It is also the policy's passwords row, which the login page then fills in (LoginMultiSteps.loadSteps)
        AuthPolicy policy = password != null ? VpnState.getAuthInfo().findPolicy(VpnState.getAuthInput().method) : null;
        // The passwords row is written only when a password exists and the auth info has a policy
        // for the input's method. Its name is the policy name plus "0" (for example "main" gives
        // "main0"), and a non-numeric accountId makes Long.parseLong throw.
        if (policy != null)
            PasswordStore.instance.savePassword(Long.parseLong(VpnState.currentAccount.accountId), policy.name + "0", policy.host, AppHelper.encrypt(password));
    }
}
