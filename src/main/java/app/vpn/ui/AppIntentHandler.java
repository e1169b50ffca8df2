/*
 * Tracks a VPN start requested by another app and reports its progress back. handleAction turns a
 * numbered action into an optional toast and a broadcast. When the tunnel ends or fails, it first
 * resets the session target and the SDK's other-app flags. Each broadcast carries the status,
 * AppUtils.hostAddress as device id and, if nonzero, an error code, and it reaches only receivers
 * that hold the named permission.
 */
package app.vpn.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.auth.VPNSdkData;
import app.core.AppUtils;
import vpn.sdk.VpnState;
import net.zenlevik.mobilenow.R;

public final class AppIntentHandler {

    public String details;
    public String lastError;
    public boolean active;
    public Context context;

    // Clears the session data and the local connection state
    public final void resetVpnState() {
        // Clearing the target drops the session string that WebAuthClient stores after a web
        // login.
        SessionHolder.sessionState.target = "";
        VPNSdkData sdkData = app.vpn.VpnState.vpnSdkData;
        sdkData.isStartVpnByOtherApp = false;
        sdkData.isStartVpnByOtherAppSession = false;
        sdkData.otherAppSession = "";
        lastError = "";
        status = 0;
        active = false;
        connecting = false;
        details = "";
    }

    /**
     * VPN_ERROR is added only for a nonzero code, so a receiver sees it only after action 5 with
     * an error code set.
     */
    public final void sendStatusBroadcast(int status, int errorCode) {
        Log.i("AppIntentHandler", "send broadcast VPN_STATUS " + status);
        Intent i = new Intent("net.zenlevik.ACTION_VPN");
        i.putExtra("VPN_STATUS", status);
        i.putExtra("MP_DEVICEID", AppUtils.hostAddress);
        if (errorCode != 0)
            i.putExtra("VPN_ERROR", errorCode);
        context.sendBroadcast(i, "net.zenlevik.permission.RECV_APPSTORE");
    }

    /**
     * Maps actions to broadcast statuses: 1 to 1 and 2 to 2, each with a toast; 3 to 3; 7 to 4; 4
     * and 5 reset state and send 0. Action 6 and any other value do nothing.
     */
    public final void handleAction(int actionType) {
        String message;
        Context context = this.context;
        switch (actionType) {
            case 1:
                message = context.getString(R.string.status_connecting);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                sendStatusBroadcast(1, 0);
                return;
            case 2:
                message = context.getString(R.string.vpn_connected_toast);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                sendStatusBroadcast(2, 0);
                return;
            case 3:
                sendStatusBroadcast(3, 0);
                return;
            case 4:
                resetVpnState();
                sendStatusBroadcast(0, 0);
                return;
            case 5:
                // resetVpnState clears lastError and status but not errorCode, so the code read
                // next is still the one set before this call. getErrorMessage returns an array
                // whose second entry, when not empty, is shown as a toast; the code is then sent
                // with status 0.
                resetVpnState();
                String[] strArr = VpnState.getErrorMessage(errorCode);
                if (!TextUtils.isEmpty(strArr[1])) {
                    Toast.makeText(context, strArr[1], Toast.LENGTH_SHORT).show();
                }
                sendStatusBroadcast(0, errorCode);
                return;
            case 6:
            default:
                return;
            case 7:
                sendStatusBroadcast(4, 0);
                return;
        }
    }

    public String profileId;
    public int errorCode;
    public String pendingRoute;
    public String name;
    public String message;
    public int status;
    public boolean connecting;
    public String reason;
    public static AppIntentHandler instance;
    public boolean enabled;
    public String summary;
    public String profileName;
    public int attempts;

    // The request of another app (deep link): gateway host, port and path, login method and
    // credentials, the session to start the tunnel with, whether to show MainActivity, and a
    // client certificate copied into app storage with its password.
    public String host;
    public String path;
    public int port;
    public String method;
    public String username;
    public String password;
    public String session;
    public boolean showUi;
    public String certPath;
    public String certPassword;
    // Set when the login is SAML compliant: no stored password is offered for a password change.
    public boolean samlCompliant;

}
