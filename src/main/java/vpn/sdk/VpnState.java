/*
 * Holds process-wide connection state in static fields and exposes the SDK's entry points. It
 * provides getters that read the shared VPNSdkData, turns numeric error codes into title and
 * message texts, and makes log-level and audit calls into the native library. It also starts an
 * authentication flow and makes a vsite request that strips the header block from the native
 * reply. startAuthFlow writes the account, portal, user, port and certificate data into the shared
 * data before calling the session or gateway code, so getters called afterwards see those values.
 */
package vpn.sdk;

import android.app.Application;
import android.os.RemoteCallbackList;
import android.util.Log;

import app.account.AccountInfo;
import app.auth.AuthInfo;
import app.auth.AuthRequestBuilder;
import app.auth.SmxInfo;
import app.auth.VPNSdkData;
import app.base.EngineCallback;
import common.ErrorInfo;
import app.core.AppUtils;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.vpn.NativeLib;
import download.cache.DownloadManager;
import app.vpn.ui.SessionHolder;
import app.vpn.EngineSession;

/**
 * Process-wide static state and SDK entry points. Most getters read app.vpn.VpnState.vpnSdkData, so
 * they reflect whatever the last flow stored there.
 */
public abstract class VpnState {
    /**
     * Every in-range error code looks up at least one string through this context, so it must be
     * set before getErrorMessage is used.
     */
    public static ArrayMobileApp applicationContext;

    public static DownloadManager downloadManager;

    /**
     * Replaced by each startAuthFlow call, including with null.
     */
    public static AccountInfo currentAccount;

    public static EngineCallback callback;

    public static boolean sdkReady;

    public static boolean sdkStarted;

    public static boolean vpnConnected;

    /** Connection options handed over by another app (IntentHandlerActivity): route, allowed apps, auto-connect. */
    public static String route;

    public static String[] dnsServers;

    public static boolean autoConnect;

    public static int logLevel;

    /**
     * Platform callback list for remote listeners; it is created once with the class and is final.
     */
    public static final RemoteCallbackList listeners = new RemoteCallbackList();

    /**
     * Each call starts a new thread, so entries from separate calls may reach the native log in
     * any order. The caller never waits and never sees a failure.
     */
    public static final void writeAuditLog(int auditLevel, int auditType, String auditMessage) {
        // The native audit call runs off the calling thread
        new Thread(() -> NativeLib.auditLog(auditLevel, auditType, auditMessage)).start();
    }

    public static Application getApplication() {
        return applicationContext;
    }

    public static AuthInfo getAuthInfo() {
        return app.vpn.VpnState.vpnSdkData.authInfo;
    }

    public static AuthRequestBuilder getAuthInput() {
        VPNSdkData sdkData = app.vpn.VpnState.vpnSdkData;
        AuthRequestBuilder authRequestBuilder = sdkData.mLoginAuthInput;
        // The login-specific input wins when present. Example: with mLoginAuthInput set,
        // mAuthInput is not consulted at all.
        return authRequestBuilder == null ? sdkData.mAuthInput : authRequestBuilder;
    }

    public static String getServerUrl() {
        return app.vpn.VpnState.vpnSdkData.currentPortal;
    }

    public static String[] getErrorMessage(int errorCode) {
        // Every call, even one with an out-of-range code, resets the session holder's target to an
        // empty string. A later startAuthFlow that is given this target then takes the new-session
        // path.
        SessionHolder.sessionState.target = "";
        String[] texts = {"", ""};
        ErrorInfo[] errors = ErrorInfo.entries;
        // Negative codes and codes past the last ErrorInfo entry return two empty strings without
        // reading any resource.
        if (errorCode < 0 || errorCode >= errors.length) {
            return texts;
        }
        // These defaults come from the ErrorInfo entry; the branches below override the title, the
        // message, or both.
        texts[0] = errors[errorCode].title;
        texts[1] = errors[errorCode].message;
        // Codes 67 to 78 share one replacement title, and the switch below supplies only their
        // message. For example, code 70 keeps this title together with its own message.
        if ((73 <= errorCode && errorCode < 79) || (67 <= errorCode && errorCode < 73)) {
            texts[0] = applicationContext.getString(2131886210);
        }
        // Codes 6 and 7 share one title and message pair and return before the switch.
        if (errorCode == 6 || errorCode == 7) {
            texts[0] = applicationContext.getString(2131886331);
            texts[1] = applicationContext.getString(2131886763);
            return texts;
        }
        // Every branch returns, so any in-range code without a case, such as 0, ends with the
        // default pair, and its ErrorInfo title and message are not returned.
        switch (errorCode) {
            case 37:
                texts[0] = applicationContext.getString(2131886331);
                texts[1] = applicationContext.getString(2131886753);
                return texts;
            case 51:
                texts[0] = applicationContext.getString(2131886331);
                texts[1] = applicationContext.getString(2131886222);
                return texts;
            case 61:
                texts[0] = applicationContext.getString(2131886331);
                texts[1] = applicationContext.getString(2131886327);
                return texts;
            case 62:
                texts[0] = applicationContext.getString(2131886331);
                texts[1] = applicationContext.getString(2131886326);
                return texts;
            case 63:
                texts[0] = applicationContext.getString(2131886331);
                texts[1] = applicationContext.getString(2131886330);
                return texts;
            case 64:
                texts[0] = applicationContext.getString(2131886331);
                texts[1] = applicationContext.getString(2131886328);
                return texts;
            case 65:
                texts[0] = applicationContext.getString(2131886331);
                texts[1] = applicationContext.getString(2131886329);
                return texts;
            case 67:
                texts[1] = applicationContext.getString(2131886199);
                return texts;
            case 68:
                texts[1] = applicationContext.getString(2131886201);
                return texts;
            case 69:
                texts[1] = applicationContext.getString(2131886202);
                return texts;
            case 70:
                texts[1] = applicationContext.getString(2131886192);
                return texts;
            case 71:
                texts[1] = applicationContext.getString(2131886194);
                return texts;
            case 72:
                texts[1] = applicationContext.getString(2131886197);
                return texts;
            case 73:
                texts[1] = applicationContext.getString(2131886196);
                return texts;
            case 74:
                texts[1] = applicationContext.getString(2131886200);
                return texts;
            case 75:
                texts[1] = applicationContext.getString(2131886203);
                return texts;
            case 76:
                texts[1] = applicationContext.getString(2131886193);
                return texts;
            case 77:
                texts[1] = applicationContext.getString(2131886195);
                return texts;
            case 78:
                texts[1] = applicationContext.getString(2131886198);
                return texts;
            case 80:
                texts[0] = applicationContext.getString(2131886155);
                texts[1] = applicationContext.getString(2131886156);
                return texts;
            case 83:
                texts[0] = applicationContext.getString(2131886331);
                texts[1] = applicationContext.getString(2131886552);
                return texts;
            case 84:
                texts[0] = applicationContext.getString(2131886331);
                texts[1] = applicationContext.getString(2131886346);
                return texts;
            case 85:
                texts[0] = applicationContext.getString(2131886331);
                texts[1] = applicationContext.getString(2131886792);
                return texts;
            case 87:
                texts[0] = applicationContext.getString(2131886331);
                texts[1] = applicationContext.getString(2131886374);
                return texts;
            case 88:
                texts[0] = applicationContext.getString(2131886331);
                texts[1] = applicationContext.getString(2131886375);
                return texts;
            default:
                texts[0] = applicationContext.getString(2131886331);
                texts[1] = applicationContext.getString(2131886539);
                return texts;
        }
    }

    public static int getPortalPort() {
        Integer portalPort = app.vpn.VpnState.vpnSdkData.currentPort;
        // An unset port reads as 0 rather than null, for example before any account was stored or
        // after startAuthFlow ran with a null account.
        if (portalPort != null) {
            return portalPort;
        }
        return 0;
    }

    /**
     * Same precedence as getAuthInput, but the fallback is the Smx auth input.
     */
    public static AuthRequestBuilder getSmxAuthInput() {
        VPNSdkData sdkData = app.vpn.VpnState.vpnSdkData;
        AuthRequestBuilder authRequestBuilder = sdkData.mLoginAuthInput;
        return authRequestBuilder == null ? sdkData.mSmxAuthInput : authRequestBuilder;
    }

    public static SmxInfo getSmxInfo() {
        return app.vpn.VpnState.vpnSdkData.mSmxInfo;
    }

    public static int getConnectionState() {
        return app.vpn.VpnState.vpnSdkData.mStatus;
    }

    /**
     * True only for connection states 2 (connected) and 4 (reconnecting).
     */
    public static boolean isConnectedOrReconnecting() {
        int connectionState = getConnectionState();
        return 2 == connectionState || 4 == connectionState;
    }

    public static void setLogLevel(int verbosity) {
        // The message goes to the debug log only when AppUtils.loggingEnabled is set; the native
        // level is set either way, with 0 as its second argument.
        String message = "\u8bbe\u7f6elog\u7b49\u7ea7" + verbosity;
        if (AppUtils.loggingEnabled) {
            if (message == null) {
                message = "";
            }
            Log.d("mylog", message);
        }
        NativeLib.setLogLevel(verbosity, 0);
    }

    /**
     * Stores the account fields and certificate data in the shared SDK data first, then picks a
     * path by sessionValue. Null or empty starts a new session through EngineSession; any other
     * value goes straight to connectGateway. A null account is accepted: portal, user and port
     * become null in the shared data, and empty strings, 0 or false are passed on.
     */
    public static void startAuthFlow(AccountInfo accountInfo, String certPath, String certPassword, boolean autoConnect, String sessionValue) {
        currentAccount = accountInfo;
        app.vpn.VpnState.getSdkData().currentPortal = currentAccount != null ? currentAccount.address : null;
        app.vpn.VpnState.getSdkData().currentUserName = currentAccount != null ? currentAccount.userName : null;
        // The port is boxed so that a missing account can be stored as null, which getPortalPort
        // then reports as 0.
        app.vpn.VpnState.getSdkData().currentPort = currentAccount != null ? Integer.valueOf(currentAccount.port) : null;
        app.vpn.VpnState.getSdkData().mCertPath = certPath;
        app.vpn.VpnState.getSdkData().mCertPass = certPassword;

        if (sessionValue == null || sessionValue.length() == 0) {
            String host = currentAccount != null ? currentAccount.address : null;
            if (host == null) {
                host = "";
            }
            int port = currentAccount != null ? currentAccount.port : 0;
            String loginProgramName = currentAccount != null ? currentAccount.getLoginProgramName() : null;
            if (loginProgramName == null) {
                loginProgramName = "";
            }
            String username = currentAccount != null ? currentAccount.userName : null;
            if (username == null) {
                username = "";
            }
            boolean savePassword = currentAccount != null ? currentAccount.savePassword : false;

            if (AppUtils.loggingEnabled) {
                Log.d("mylog", "开始获取认证方式");
            }
            // connectVPNType is set to 1 only on this new-session path; the gateway path leaves
            // the earlier value in place.
            app.vpn.VpnState.getSdkData().connectVPNType = 1;

            String noSession = "";

            // The autoConnect parameter is passed only here. The gateway call receives neither
            // autoConnect nor the certificate arguments, apart from what was stored in the shared
            // data above.
            EngineSession.startSession(host, port, loginProgramName, username, noSession, certPath, certPassword, savePassword, 0, -1, 21696, autoConnect);
        } else {
            String host = currentAccount != null ? currentAccount.address : null;
            if (host == null) {
                host = "";
            }
            int port = currentAccount != null ? currentAccount.port : 0;
            String loginProgramName = currentAccount != null ? currentAccount.getLoginProgramName() : null;
            if (loginProgramName == null) {
                loginProgramName = "";
            }
            String username = currentAccount != null ? currentAccount.userName : null;
            if (username == null) {
                username = "";
            }
            boolean savePassword = currentAccount != null ? currentAccount.savePassword : false;

            app.vpn.VpnState.connectGateway(host, port, loginProgramName, username, sessionValue, savePassword);
        }
    }

    /**
     * Returns the native reply to a vsite request for the URL with its header block removed,
     * keeping only what follows the first CR LF CR LF. A null reply becomes an empty array, and a
     * reply without that separator is returned whole.
     */
    public static final byte[] fetchVsiteResponse(String url) {
        byte[] vsiteRequest = NativeLib.vsiteRequest(0, url);

        if (vsiteRequest == null) {
            return new byte[0];
        }

        // Only responses longer than four bytes can carry a header block
        if (vsiteRequest.length >= 4 && 4 != vsiteRequest.length) {
            int headerEndIndex = -1;
            // The loop stops three bytes before the end so that pos + 3 stays in bounds, and it
            // breaks at the first separator only.
            for (int pos = 0; pos < vsiteRequest.length - 3; pos++) {
                if (vsiteRequest[pos] == 13 && vsiteRequest[pos + 1] == 10 && vsiteRequest[pos + 2] == 13 && vsiteRequest[pos + 3] == 10) {
                    // This index points at the final LF. Example: a 10-byte reply with the
                    // separator at positions 2 to 5 gives index 5, a body start of 6 and a 4-byte
                    // body.
                    headerEndIndex = pos + 3;
                    break;
                }
            }

            // If header end not found, return the entire response
            if (headerEndIndex == -1) {
                return vsiteRequest;
            }

            // Extract the body from the response
            int bodyStart = headerEndIndex + 1;
            // A reply that ends right at the separator yields an empty body rather than the whole
            // reply.
            int bodyLength = vsiteRequest.length - bodyStart;
            byte[] responseBody = new byte[bodyLength];
            System.arraycopy(vsiteRequest, bodyStart, responseBody, 0, bodyLength);

            return responseBody;
        }

        // Return short responses as they are
        return vsiteRequest;
    }
}
