package app.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import app.vpn.EngineSession;
import android.util.Log;

import org.json.JSONObject;

import app.auth.AccessModeData;
import app.auth.AuthInfo;
import app.auth.AuthRequestBuilder;
import app.auth.SmxInfo;
import app.applist.AppListState;
import app.auth.VPNSdkData;
import app.core.AppUtils;
import app.core2.AppHelper;
import app.core2.VpnEventHandler;
import app.net.VpnController;
import app.vpn.VpnState;
import app.vpn.VpnStatusTask;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.portal.ChangePasswordActivity;
import net.zenlevik.mobilenow.portal.LoginMultiSteps;
import net.zenlevik.mobilenow.portal.PinInputDialog;
import net.zenlevik.mobilenow.portal.SmsInputDialog;
import net.zenlevik.mobilenow.portal.VdiInputDialog;
import net.zenlevik.mobilenow.portal.smx.SmxInputNewPassword;
import net.zenlevik.mobilenow.portal.smx.SmxInputPassword;
import net.zenlevik.mobilenow.portal.smx.SmxPasswordConfirm;
import net.zenlevik.mobilenow.portal.syferlock.SyferLockAuthActivity;
import net.zenlevik.mobilenow.portal.syferlock.SyferlockGridPINActivity;
import net.zenlevik.vpn.NativeCallback;
import net.zenlevik.vpn.NativeLib;

/**
 * The app's NativeCallback, the one object handed to every NativeLib.start2 (EngineSession.engineCallback,
 * VpnState.engineCallback, vpn.sdk.VpnState.callback). Each state callback updates the shared VPNSdkData, posts the
 * event to the VPN event handler (what 1 connecting, 2 connected, 3 disconnecting, 4 disconnected, 5 failed, 7
 * reconnecting, 23 SSO) and tells the VpnController. Each prompt callback runs on the engine's thread: it opens the
 * matching screen, waits on VpnState.lock until the screen calls setConfigAndNotify, and returns the answer
 * (AuthRequestBuilder.build()). When a login or gateway-configuration session (connectVPNType 1/2) that reached
 * connected ends without a user stop, the end is a hand-over: no disconnect is reported, and VpnStatusTask(this) opens
 * the tunnel session.
 */
public final class EngineCallback implements NativeCallback {
    public final AppHelper appHelper;
    public final VpnEventHandler handler;
    public volatile boolean sessionUp;

    public EngineCallback(AppHelper appHelper) {
        this.appHelper = appHelper;
        this.handler = (VpnEventHandler) appHelper.second;
    }

    private static void log(String msg) {
        if (AppUtils.loggingEnabled) {
            Log.d("mylog", msg);
        }
    }

    private void post(int what, int error) {
        Message msg = this.handler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putInt("error", error);
        msg.setData(data);
        this.handler.sendMessage(msg);
        VpnController controller = VpnState.vpnServiceHelper;
        if (controller != null) {
            controller.setTunnelStatus(what, error);
        }
    }

    /**
     * The error a screen replays when it resumes (VpnCallbackStub.dispatchStatus) is set on the main thread right before
     * the event is handled, so a screen that resumes before the error is set or after the event reports it once.
     */
    private void postError(int error, boolean failed) {
        this.handler.post(() -> {
            VPNSdkData sdkData = VpnState.getSdkData();
            sdkData.lastError = error;
            sdkData.isFailed = failed;
        });
    }

    /**
     * A login/config session that reached connected and was not stopped (EngineSession.stopSession,
     * EngineSession.stoppedByUser) hands over to the tunnel.
     */
    private boolean isHandOver() {
        return this.sessionUp && VpnState.getSdkData().connectVPNType != 0 && EngineSession.stoppedByUser != 1;
    }

    public void postNotification(long id, Notification notification) {
        Context context = VpnState.app;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel("channel_01") == null) {
            manager.createNotificationChannel(new NotificationChannel("channel_01", context.getString(net.zenlevik.mobilenow.R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify((int) id, notification);
    }

    @Override
    public int onVpnConnecting() {
        log("onVpnConnecting");
        VPNSdkData sdkData = VpnState.getSdkData();
        this.sessionUp = false;
        sdkData.mStatus = 1;
        sdkData.isFailed = false;
        post(1, 0);
        return 0;
    }

    @Override
    public int onVpnConnected() {
        log("onVpnConnected");
        VPNSdkData sdkData = VpnState.getSdkData();
        String cookie = NativeLib.getSessionCookie();
        if (cookie != null && cookie.length() != 0) {
            sdkData.mSessionCookie = cookie;
        }
        this.sessionUp = true;
        sdkData.mStatus = 2;
        sdkData.lastError = 0;
        sdkData.isFailed = false;
        post(2, 0);
        return 0;
    }

    @Override
    public int onVpnDisconnecting() {
        log("onVpnDisconnecting");
        if (isHandOver()) {
            return 0;
        }
        VpnState.getSdkData().mStatus = 3;
        post(3, 0);
        return 0;
    }

    @Override
    public int onVpnDisconnected(int error) {
        log("onVpnDisconnected " + error);
        if (isHandOver()) {
            this.sessionUp = false;
            // The tunnel session starts from idle (VpnController.startVpn needs tunnelState 0); the screens are told.
            if (VpnState.vpnServiceHelper != null) {
                VpnState.vpnServiceHelper.setTunnelStatus(4, error);
            }
            new Thread(new VpnStatusTask(this)).start();
            return 0;
        }
        this.sessionUp = false;
        VPNSdkData sdkData = VpnState.getSdkData();
        sdkData.mStatus = 0;
        postError(error, false);
        post(4, error);
        return 0;
    }

    @Override
    public int onVpnConnectFailed(int error) {
        log("onVpnConnectFailed " + error);
        this.sessionUp = false;
        VPNSdkData sdkData = VpnState.getSdkData();
        sdkData.mStatus = 0;
        postError(error, true);
        post(5, error);
        return 0;
    }

    @Override
    public int onVpnReconnecting() {
        log("onVpnReconnecting");
        VpnState.getSdkData().mStatus = 4;
        post(7, 0);
        return 0;
    }

    @Override
    public int onVpnSSO(String data) {
        Message msg = this.handler.obtainMessage(23);
        Bundle bundle = new Bundle();
        bundle.putString("VPN_MSG_DATA_SSO", data);
        msg.setData(bundle);
        this.handler.sendMessage(msg);
        return 0;
    }

    /** Access modes arrive as "name:description" entries separated by ';'. */
    @Override
    public int onVpnGetaccessmode(String mode) {
        AccessModeData data = new AccessModeData();
        String[] entries = mode == null || mode.length() == 0 ? new String[0] : mode.split(";");
        data.accessModeNames = new String[entries.length];
        data.accessModeDescs = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            int colon = entries[i].indexOf(':');
            data.accessModeNames[i] = colon < 0 ? entries[i] : entries[i].substring(0, colon);
            data.accessModeDescs[i] = colon < 0 ? entries[i] : entries[i].substring(colon + 1);
        }
        // the current choice as VpnFragment/MainTabsBinding read it: all offered, none picked yet
        data.accessModeStr = String.join(",", data.accessModeNames);
        VpnState.getSdkData().accessModeData = data;
        return 0;
    }

    /**
     * The resource description is "key=value" entries separated by ';'. gateway_type sets the gateway mode of the
     * app-list state (1 L4 proxy, 2 Android VPN channel, 3 off), vpn_allowed whether the connection may be
     * restored, vpn_type the gateway's VPN type (AppConfig.vpnType: 1 without VpnService, 2/4 Android VpnService),
     * localdb_password_change and ldap_password_change whether a LocalDB / LDAP user may change the password on the
     * settings page (AppConfig.localDbPasswordChange / AppConfig.ldapPasswordChange).
     */
    @Override
    public int onVpnResource(String resources) {
        AppListState state = AppListState.getInstance();
        if (resources != null) {
            for (String entry : resources.split(";")) {
                int eq = entry.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = entry.substring(0, eq).trim();
                String value = entry.substring(eq + 1).trim();
                try {
                    if (key.equals("gateway_type")) {
                        state.gatewayMode = Integer.parseInt(value);
                    } else if (key.equals("vpn_allowed")) {
                        state.vpnAllowed = Integer.parseInt(value) != 0;
                    } else if (key.equals("vpn_type")) {
                        app.vpn.ui.AppConfig.getInstance().vpnType = Integer.parseInt(value);
                    } else if (key.equals("localdb_password_change")) {
                        app.vpn.ui.AppConfig.getInstance().localDbPasswordChange = Integer.parseInt(value) != 0;
                    } else if (key.equals("ldap_password_change")) {
                        app.vpn.ui.AppConfig.getInstance().ldapPasswordChange = Integer.parseInt(value) != 0;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    @Override
    public int onVpnBookmark(String bookmarks) {
        try {
            AppListState.getInstance().load(bookmarks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** Global (pre-login) client-verification rules. */
    @Override
    public int onVpnCvGlobal(String data) {
        if (data != null && data.length() != 0) {
            new AppHelper((Context) VpnState.app).verifyClient(data, true);
        }
        return 0;
    }

    /** Per-user (post-login) rules; kept as cv_xml so MainActivity re-applies them on resume. */
    @Override
    public int onVpnCvUser(String data) {
        ArrayMobileApp.putStoredString("cv_xml", data == null ? "" : data);
        if (data != null && data.length() != 0) {
            new AppHelper((Context) VpnState.app).verifyClient(data, false);
        }
        return 0;
    }

    @Override
    public int onVpnConfigRequest(String request) {
        return net.zenlevik.vpn.ics.ArrayVpnService.configure(request);
    }

    @Override
    public int onVpnProtect(int socket) {
        return net.zenlevik.vpn.ics.ArrayVpnService.protectSocket(socket) ? 1 : 0;
    }

    /**
     * Opens screen and blocks this engine thread until the screen answers through setConfigAndNotify, which leaves
     * the answer in mAuthInput. keepInput: the screen edits the pending request (getAuthInput) instead of making one.
     */
    private String ask(Class screen, Bundle extras, boolean keepInput) {
        VPNSdkData sdkData = VpnState.getSdkData();
        if (!keepInput) {
            sdkData.mAuthInput = null;
        } else if (sdkData.mLoginAuthInput == null && sdkData.mAuthInput == null) {
            sdkData.mAuthInput = new AuthRequestBuilder();
        }
        synchronized (VpnState.lock) {
            Intent intent = new Intent(VpnState.app, screen);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (extras != null) {
                intent.putExtras(extras);
            }
            VpnState.app.startActivity(intent);
            try {
                VpnState.lock.wait();
            } catch (InterruptedException e) {
                AuthRequestBuilder canceled = new AuthRequestBuilder();
                canceled.canceled = true;
                return canceled.build();
            }
        }
        AuthRequestBuilder answer = sdkData.mAuthInput;
        return answer != null ? answer.build() : "";
    }

    private String login(String request, boolean deviceRegistration) {
        VPNSdkData sdkData = VpnState.getSdkData();
        sdkData.authInfo = AuthInfo.parse(request);
        Bundle extras = new Bundle();
        extras.putBoolean("DEVICE_REG", deviceRegistration);
        // Another app handed over the credentials (IntentHandlerActivity): the gateway gets them without the screen.
        if (sdkData.isStartVpnByOtherApp && sdkData.mLoginAuthInput != null && !deviceRegistration) {
            return sdkData.mLoginAuthInput.build();
        }
        return ask(LoginMultiSteps.class, extras, false);
    }

    @Override
    public String onVpnLogin(String request) {
        return login(request, false);
    }

    @Override
    public String onVpnDevReg(String request) {
        return login(request, true);
    }

    @Override
    public String onVpnChallenge(String title, String prompt) {
        Bundle extras = new Bundle();
        extras.putString("TITLE", title);
        extras.putString("INFO", prompt);
        return ask(PinInputDialog.class, extras, false);
    }

    @Override
    public String onVpnSms(String prompt, String message) {
        Bundle extras = new Bundle();
        extras.putString("INFO", prompt);
        extras.putString("RESULT", message == null ? "" : message);
        return ask(SmsInputDialog.class, extras, true);
    }

    @Override
    public String onVpnVdiAuth() {
        return ask(VdiInputDialog.class, null, false);
    }

    /** The SMX action picks the screen: 2 new password, 3 confirm the position pattern, otherwise password entry. */
    @Override
    public String onVpnSmx(String request) {
        VPNSdkData sdkData = VpnState.getSdkData();
        if (sdkData.mSmxInfo == null) {
            sdkData.mSmxInfo = new SmxInfo();
        }
        try {
            SmxInfo.parseSmxInfo(new JSONObject(request), sdkData.mSmxInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The matrix screens take the login id from the pending SMX request.
        if (sdkData.mLoginAuthInput == null && sdkData.mSmxAuthInput == null) {
            sdkData.mSmxAuthInput = new AuthRequestBuilder();
        }
        AuthRequestBuilder smxInput = vpn.sdk.VpnState.getSmxAuthInput();
        if (smxInput.username == null || smxInput.username.length() == 0) {
            smxInput.username = sdkData.currentUserName;
        }
        switch (sdkData.mSmxInfo.action) {
            case 2:
                return ask(SmxInputNewPassword.class, null, false);
            case 3:
                return ask(SmxPasswordConfirm.class, null, false);
            default:
                return ask(SmxInputPassword.class, null, false);
        }
    }

    @Override
    public String onVpnSyferlockAuth(String request) {
        return ask(SyferLockAuthActivity.class, null, false);
    }

    @Override
    public String onVpnSyferlockLogin(String request) {
        Bundle extras = new Bundle();
        extras.putString("syferlock_dynamaic_grid_chars", request);
        VPNSdkData sdkData = VpnState.getSdkData();
        if (sdkData.mSyterlockLoginInput == null) {
            sdkData.mSyterlockLoginInput = new AuthRequestBuilder();
        }
        ask(SyferlockGridPINActivity.class, extras, false);
        AuthRequestBuilder answer = VpnState.getSdkData().mSyterlockLoginInput;
        return answer != null ? answer.build() : "";
    }

    @Override
    public String onVpnChangePassword(int reason) {
        Bundle extras = new Bundle();
        extras.putInt("change.pwd.errorcode", reason);
        return ask(ChangePasswordActivity.class, extras, true);
    }

    /** The client-security policy is the gateway's pre-login verification rule set. */
    @Override
    public String onVpnClientSecurity(String policy, String details) {
        onVpnCvGlobal(policy);
        return "";
    }
}
