/*
 * Receives the outcome of the gesture-setup screen. On result 0 it stores the per-account gesture
 * flag, saves the returned gesture under a per-account key and keeps the login password. Any other
 * result changes nothing, so the flag stays off.
 */
package app.vpn.ui;

import android.content.SharedPreferences;

import callback.ResultListener;
import app.compat.TypedHolder;
import vpn.sdk.VpnState;

public final class GestureLoginCallback implements ResultListener {

    public final boolean enableGestureLogin;

    public GestureLoginCallback(boolean enableGestureLogin) {
        this.enableGestureLogin = enableGestureLogin;
    }

    @Override
    public final void onResult(int result, String data) {
        if (result == 0) {
            // 1. 保存登录开关状态
            TypedHolder holder = TypedHolder.getInstance();
            String flagKey = "IS_START_GESTURE_LOGIN" + VpnState.currentAccount.accountId;
            holder.putBooleanPref(flagKey, enableGestureLogin);

            // 2. 本地保存手势密码
            holder = TypedHolder.getInstance();
            // data is stored as given. commit writes synchronously, so the value is on disk before
            // keepLoginPassword runs.
            String passKey = "GESTURE_LOGIN_LOCAL_PS" + VpnState.currentAccount.accountId;
            ((SharedPreferences) holder.target).edit().putString(passKey, data).commit();

            // 3. The login password is kept on the device: connecting then asks for the gesture
            LoginSwitchHandler.keepLoginPassword();
        }
    }
}
