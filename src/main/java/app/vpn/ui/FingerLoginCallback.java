/*
 * Receives the outcome of the fingerprint screen that LoginSwitchHandler starts. On result 0 it
 * stores the per-account finger-login flag and keeps the login password; otherwise it closes any
 * open dialog and shows a failure message. When enabling, the flag is written only here, so a
 * failed attempt leaves it off.
 */
package app.vpn.ui;

import android.app.AlertDialog;
import android.app.Dialog;

import androidx.fragment.app.Fragment;

import app.cache.IconCacheBrowser;
import callback.ResultListener;
import app.compat.TypedHolder;
import vpn.sdk.VpnState;
import net.zenlevik.mobilenow.R;

public final class FingerLoginCallback implements ResultListener {

    public final LoginSwitchHandler owner;   // 外部持有者
    public final boolean enableFingerLogin;  // 是否开启指纹登录

    public FingerLoginCallback(LoginSwitchHandler owner, boolean enableFingerLogin) {
        this.owner = owner;
        this.enableFingerLogin = enableFingerLogin;
    }

    @Override
    public final void onResult(int result, String data) {
        Fragment fragment = owner.owner;

        if (result == 0) {
            // 保存指纹登录开关状态
            TypedHolder pref = TypedHolder.getInstance();
            String key = "IS_START_FINGER_LOGIN" + VpnState.currentAccount.accountId;
            pref.putBooleanPref(key, enableFingerLogin);
            // The login password is kept on the device: connecting then asks for the finger
            LoginSwitchHandler.keepLoginPassword();
        } else {
            // 关闭已有对话框并提示错误
            IconCacheBrowser cache = IconCacheBrowser.getInstance();
            // The open dialog is held in the shared IconCacheBrowser instance. Clearing target
            // after dismissing keeps a later failure from dismissing the same dialog again.
            Dialog dialog = (AlertDialog) cache.target;
            if (dialog != null) {
                dialog.dismiss();
                cache.target = null;
            }
            // requireContext throws if the settings fragment is no longer attached when the result
            // arrives.
            String title   = fragment.requireContext().getString(R.string.finger_login_failed_title);
            String message = fragment.requireContext().getString(R.string.finger_login_failed_message);
            IconCacheBrowser.getInstance().showDialog(fragment.getActivity(), title, message, "");
        }
    }
}
