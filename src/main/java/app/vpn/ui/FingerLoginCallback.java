package app.vpn.ui;

import android.app.AlertDialog;
import android.app.Dialog;

import androidx.fragment.app.Fragment;

import android.content.SharedPreferences;

import app.cache.IconCacheBrowser;
import app.core2.AppHelper;
import callback.ResultListener;
import app.compat.TypedHolder;
import vpn.sdk.VpnState;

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
            // The login password is kept on the device (LDB_LOCAL_PS): connecting then asks for the finger (DownloadThread case 4)
            String password = VpnState.getAuthConfig() != null ? VpnState.getAuthConfig().field1 : null;
            ((SharedPreferences) pref.target).edit().putString("LDB_LOCAL_PS" + VpnState.currentAccount.accountId, AppHelper.encrypt(password != null ? password : "")).commit();
        } else {
            // 关闭已有对话框并提示错误
            IconCacheBrowser cache = IconCacheBrowser.getInstance();
            Dialog dialog = (AlertDialog) cache.target;
            if (dialog != null) {
                dialog.dismiss();
                cache.target = null;
            }
            String title   = fragment.requireContext().getString(2131886288);
            String message = fragment.requireContext().getString(2131886391);
            IconCacheBrowser.getInstance().showDialog(fragment.getActivity(), title, message, "");
        }
    }
}
