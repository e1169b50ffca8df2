/*
 * Drives the VPN start sequence against a bound IVpnService. startVpn checks that a service is
 * bound and the tunnel is idle, then asks Android for VPN permission; it either launches the
 * permission prompt with request code 8888 or goes straight to handleActivityResult as if
 * permission were granted. A granted result pushes socket-protect UIDs to the service and connects
 * with portal, port, cookie and certificate data from VpnState. A cancelled result marks a user
 * logout and may start a cancel thread, while setTunnelStatus keeps tunnelState in step with
 * engine messages and rebroadcasts each one locally.
 */
package app.net;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.RemoteException;
import app.vpn.EngineSession;
import android.util.Log;

import app.auth.VPNSdkData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.base.EngineCallback;
import app.core.AppUtils;
import app.core2.AppHelper;
import kotlin.jvm.internal.Intrinsics;
import app.vpn.VpnState;
import app.vpn.VpnStatusTask;
import app.vpn.ipc.IVpnService;

import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.vpn.NativeLib;

public final class VpnController {

    /**
     * Set and cleared by VpnServiceConnection; null means no service is bound, and every call into
     * it is then skipped.
     */
    public IVpnService vpnService;
    public boolean awaitingPermission;
    public final LocalBroadcastManager broadcaster;
    /**
     * Written only by setTunnelStatus; startVpn treats 0 as idle and refuses to start otherwise.
     */
    public int tunnelState;
    public final AppHelper host;
    public final ArrayMobileApp app;
    public final VpnServiceConnection connection;

    public VpnController(ArrayMobileApp app, AppHelper host) {
        this.host = host;
        this.app = app;
        this.broadcaster = LocalBroadcastManager.getInstance(app);
        this.connection = new VpnServiceConnection(this);
    }

    public final void handleActivityResult(int requestCode, int resultCode) {
        int portalPort;
        String logText = "onActivityResult: " + requestCode + ", " + resultCode;
        if (AppUtils.loggingEnabled) {
            Log.d("mylog", logText == null ? "" : logText);
        }
        if (requestCode == 8888 && resultCode == Activity.RESULT_OK) {
            try {
                IVpnService boundService = this.vpnService;
                if (boundService != null) {
                    // Kept in its own try so that a RemoteException here still lets the connect
                    // attempt below run.
                    boundService.setAllowedUids(NativeLib.getSocketsProtect());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                String sessionCookie = VpnState.getSdkData().mSessionCookie;
                // When isStartVpnByOtherAppSession is set, the other app's session replaces this
                // app's session cookie.
                if (VpnState.getSdkData().isStartVpnByOtherAppSession) {
                    sessionCookie = VpnState.getSdkData().otherAppSession;
                }
                IVpnService boundService = this.vpnService;
                if (boundService != null) {
                    String portal = VpnState.getSdkData().currentPortal;
                    Integer port = VpnState.getSdkData().currentPort;
                    if (port != null) {
                        portalPort = port.intValue();
                    } else {
                        portalPort = 0;
                    }
                    int status = boundService.connect(portal, portalPort, sessionCookie, VpnState.getSdkData().mCertPath, VpnState.getSdkData().mCertPass);
                    // Only a nonzero status is reported, and only when an engineCallback is
                    // registered; a status of 0 produces no callback here.
                    if (status != 0) {
                        EngineCallback engineCallback = VpnState.engineCallback;
                        if (engineCallback != null) {
                            engineCallback.onVpnConnectFailed(status);
                        }
                    }
                }
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
        }
        if (requestCode == 8888 && resultCode == Activity.RESULT_CANCELED) {
            VPNSdkData vpnSdkData = VpnState.vpnSdkData;
            if (vpnSdkData == null) {
                // Raises the uninitialized-property exception when vpnSdkData was never set; the
                // throw after it is not reached.
                Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
                throw null;
            }
            vpnSdkData.mUserLogout = true;
            // A cancel thread runs VpnStatusTask(2) only while a connect or stop thread exists and
            // no earlier cancel thread is still alive, so repeated cancels don't stack threads.
            if (EngineSession.connectThread != null || EngineSession.stopThread != null) {
                Thread thread = EngineSession.cancelThread;
                if (thread == null || !thread.isAlive()) {
                    (EngineSession.cancelThread = new Thread(new VpnStatusTask(2))).start();
                }
            }
        }
    }

    public final void setTunnelStatus(int msg, int error) {
        String logText = "setTunnelStatus::" + msg;
        if (AppUtils.loggingEnabled) {
            Log.d("mylog", logText == null ? "" : logText);
        }
        // Codes 1 to 3 map to themselves, 4 and 5 reset to idle 0, and 7 maps to 4; any other code
        // leaves tunnelState unchanged but is still broadcast.
        switch (msg) {
            case 1:
                this.tunnelState = 1;
                break;
            case 2:
                this.tunnelState = 2;
                break;
            case 3:
                this.tunnelState = 3;
                break;
            case 4:
            case 5:
                this.tunnelState = 0;
                break;
            case 7:
                this.tunnelState = 4;
                break;
        }
        Intent intent = new Intent("ACTION_VPN_STATUS");
        intent.putExtra("VOD_MSG", msg);
        intent.putExtra("VOD_ERROR", error);
        LocalBroadcastManager localBroadcaster = this.broadcaster;
        if (localBroadcaster != null) {
            localBroadcaster.sendBroadcast(intent);
        }
    }

    public final boolean startVpn() {
        int status;
        if (this.vpnService != null) {
            status = this.tunnelState;
            String logText = "status: " + status;
            if (AppUtils.loggingEnabled) {
                Log.d("mylog", logText == null ? "" : logText);
            }
            String idleText = "sdk是否空闲: " + (status == 0);
            if (AppUtils.loggingEnabled) {
                Log.d("mylog", idleText != null ? idleText : "");
            }
        } else {
            status = 0;
        }
        // Returns false when no service is bound or the tunnel is busy; true means only that
        // permission was requested or a connect was attempted, not that the tunnel is up.
        if (this.vpnService == null || status != 0) {
            return false;
        }
        // prepare returns null when this app already holds VPN permission, so no prompt is needed.
        Intent intent = VpnService.prepare(this.app);
        if (intent != null) {
            this.awaitingPermission = true;
            Activity currentActivity = ArrayMobileApp.getCurrentActivity();
            // Without a current activity no prompt is shown, yet awaitingPermission stays true and
            // true is returned.
            if (currentActivity != null) {
                currentActivity.startActivityForResult(intent, 8888);
            }
        } else {
            this.awaitingPermission = false;
            handleActivityResult(8888, Activity.RESULT_OK);
        }
        return true;
    }
}
