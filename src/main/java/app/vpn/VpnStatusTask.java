/*
 * A Runnable whose action code picks one engine task. Action 0 handles a disconnect: it waits for
 * the native status to reach 0, then reconnects according to the gateway mode and the auto-connect
 * flag. Action 1 stops the session and clears EngineSession.stopThread. Action 2 stops the session
 * and closes the shared socket. Any other value asks the native library to resend the SMS.
 */
package app.vpn;

import android.util.Log;

import app.applist.AppListState;

import java.io.IOException;
import java.net.Socket;

import net.zenlevik.vpn.NativeLib;

import app.auth.VPNSdkData;
import app.base.EngineCallback;
import app.core.AppUtils;
import kotlin.jvm.internal.Intrinsics;

import vpn.sdk.SocketHolder;

public final class VpnStatusTask implements Runnable {
    public final int action;

    public VpnStatusTask(int action) {
        this.action = action;
    }

    /**
     * The callback is not stored; this builds the disconnect task, action 0.
     */
    public VpnStatusTask(EngineCallback callback) {
        action = 0;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // Wait up to about one second for the native tunnel to stop.
                for (int i = 0; i < 100; ++i) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                    // Status is read only after each sleep, so the wait is at least 10 ms even
                    // when the tunnel has already stopped.
                    if (NativeLib.getStatus() == 0) {
                        break;
                    }
                }

                String statusLog = "onVpnDisconnected NativeLib.getStatus()" + NativeLib.getStatus();
                if (AppUtils.loggingEnabled) {
                    if (statusLog == null) {
                        statusLog = "";
                    }
                    Log.d("mylog", statusLog);
                }
                // If the native side is still running after the wait, the connection type is reset
                // to 0 and no reconnect is tried.
                if (NativeLib.getStatus() != 0) {
                    VPNSdkData sdkData = VpnState.vpnSdkData;
                    if (sdkData == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
                        throw null;
                    }
                    sdkData.connectVPNType = 0;
                    return;
                }

                VpnState.getSdkData().connectVPNType = 0;
                int gatewayType = AppListState.getInstance().gatewayMode;
                String message = "网关类型为" + gatewayType;
                if (AppUtils.loggingEnabled) {
                    if (message == null) {
                        message = "";
                    }
                    Log.d("mylog", message);
                }

                message = "是否自动连接=" + vpn.sdk.VpnState.autoConnect;
                if (AppUtils.loggingEnabled) {
                    if (message == null) {
                        message = "";
                    }
                    Log.d("mylog", message);
                }
                // Mode 1 reconnects without the Android VPN only when autoConnect is set. Mode 2
                // always reconnects through the Android VPN. Mode 3 does nothing. Any other mode,
                // including 0, reconnects without the VPN.
                switch (gatewayType) {
                    case 1:
                        if (vpn.sdk.VpnState.autoConnect) {
                            VpnState.connectVpn(false);
                        }
                        return;
                    case 2:
                        VpnState.connectVpn(true);
                        return;
                    case 3:
                        return;
                    default:
                        VpnState.connectVpn(false);
                        return;
                }
            case 1:
                EngineSession.stopSession();
                EngineSession.stopThread = null;
                return;
            case 2:
                EngineSession.stopSession();
                // Errors from close are ignored, and the shared reference is cleared either way.
                try {
                    Socket socket = SocketHolder.socket;
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException ignored) {
                }
                SocketHolder.socket = null;
                return;
            default:
                // Reached by any action other than 0, 1 or 2.
                NativeLib.smsResend();
        }
    }
}
