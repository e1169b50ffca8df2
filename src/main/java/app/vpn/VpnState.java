/*
 * Holds process-wide static state for the VPN SDK: the shared SDK data, the engine callback, the
 * VPN service controller, and a lock used to hand an auth configuration to a waiting thread.
 * connectVpn either binds to or starts the Android VPN service, or starts an engine session
 * directly from the stored portal, port, cookie and certificate. connectGateway records gateway
 * type 2 and the session cookie before starting a session. Reading an unset vpnSdkData or
 * vpnServiceHelper here throws Kotlin's uninitialized-property exception rather than returning
 * null.
 */
package app.vpn;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.vpn.ics.ArrayVpnService;

import app.auth.AuthRequestBuilder;
import app.auth.VPNSdkData;
import app.base.EngineCallback;
import app.core.AppUtils;
import app.net.VpnController;
import kotlin.jvm.internal.Intrinsics;

public final class VpnState {
    public static VPNSdkData vpnSdkData;
    public static EngineCallback engineCallback;
    public static VpnController vpnServiceHelper;
    public static ArrayMobileApp app;
    /**
     * The monitor that setConfigAndNotify notifies after it stores a configuration.
     */
    public static final Object lock;
    public static int port;
    public static String userId;
    public static String accessToken;
    public static String[] tenantId;
    public static boolean sdkStarted;

    static {
        lock = new Object();
        port = 0;
        userId = null;
        accessToken = null;
        tenantId = null;
        sdkStarted = false;
    }

    /**
     * Throws UninitializedPropertyAccessException while vpnSdkData is unset; callers never receive
     * null.
     */
    @NonNull
    public static VPNSdkData getSdkData() {
        if (vpnSdkData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
            throw null;
        }
        return vpnSdkData;
    }

    /**
     * notify runs even when nothing is stored, so one thread waiting on lock is always woken.
     * config is stored only while engineCallback is set.
     */
    public static void setConfigAndNotify(AuthRequestBuilder config) {
        synchronized (lock) {
            if (config != null && engineCallback != null) {
                if (vpnSdkData == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
                    throw null;
                }
                vpnSdkData.mAuthInput = config;
            }
            lock.notify();
        }
    }

    /**
     * 连接vpn
     */
    public static void connectVpn(boolean isAndroidVpn) {
        String logMessage;

        if (isAndroidVpn) {
            logMessage = "vpn通道:开始连接sdk";
            if (AppUtils.loggingEnabled) {
                Log.d("mylog", logMessage);
            }

            VpnController serviceHelper = vpnServiceHelper;
            if (serviceHelper == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vpnServiceHelper");
                throw null;
            }
            // With no service connected yet, binding through serviceHelper.connection comes first.
            // Otherwise the VPN is started directly.
            boolean needBind = serviceHelper.vpnService == null;
            String bindLog = "开启android vpn通道" + needBind;
            if (AppUtils.loggingEnabled) {
                Log.d("mylog", bindLog);
            }
            if (needBind) {
                Context ctx = serviceHelper.app;
                ctx.bindService(new Intent(ctx, ArrayVpnService.class), serviceHelper.connection, 73);
            } else {
                serviceHelper.startVpn();
            }
        } else {
            logMessage = "非vpn通道:开始连接sdk";
            if (AppUtils.loggingEnabled) {
                Log.d("mylog", logMessage);
            }
            // A null portal, port or cookie becomes "", 0 or "" before the session starts. The
            // certificate path and password are passed on as stored, so they may be null.
            String currentPortal = getSdkData().currentPortal;
            if (null == currentPortal) {
                currentPortal = "";
            }
            Integer port = getSdkData().currentPort;
            if (null == port) {
                port = 0;
            }

            String authToken = getSdkData().mSessionCookie;
            if (null == authToken) {
                authToken = "";
            }
            String clientCert = getSdkData().mCertPath;
            String certPassword = getSdkData().mCertPass;
            int serverType = getSdkData().serverType;
            EngineSession.startSession(currentPortal, port, "", "", authToken, clientCert, certPassword, false, Integer.MAX_VALUE, serverType, 98322, false);
        }
    }

    /**
     * 登录code
     */
    public static void connectGateway(String host, int port, String userId, String accessToken, String session, boolean isOneTime) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(session, "session");

        String log = "开始获取网关配置";
        if (AppUtils.loggingEnabled) {
            Log.d("mylog", log);
        }
        // The gateway type and cookie are written to the shared SDK data before the session
        // starts, and each call goes through getSdkData, so an unset vpnSdkData throws first.
        getSdkData().connectVPNType = 2;
        getSdkData().mSessionCookie = session;
        EngineSession.startSession(host, port, userId, accessToken, session, "", "", isOneTime, 0, 2, 21696, false);
    }
}
