package vpn.sdk;

import android.app.Application;
import android.os.RemoteCallbackList;
import android.util.Log;

import app.account.AccountInfo;
import app.auth.AccountList;
import app.auth.AuthRequestBuilder;
import app.auth.SmxInfo;
import app.auth.VPNSdkData;
import app.base.InstanceHolder;
import common.ErrorInfo;
import app.core.AppUtils;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.vpn.NativeLib;
import download.cache.VpnDbSettings;
import app.vpn.ui.SessionHolder;

/**
 * Process-wide static state and SDK entry points. Most getters read app.vpn.VpnState.vpnSdkData, so
 * they reflect whatever the last flow stored there.
 */
public abstract class VpnState {
    public static ArrayMobileApp applicationContext;

    public static VpnDbSettings sessionData;

    public static AccountInfo currentAccount;

    public static InstanceHolder callback;

    public static boolean sdkReady;

    public static boolean sdkStarted;

    public static boolean vpnConnected;

    /** Connection options handed over by another app (IntentHandlerActivity): route, allowed apps, auto-connect. */
    public static String route;

    public static String[] dnsServers;

    public static boolean autoConnect;

    public static int logLevel;

    public static final RemoteCallbackList listeners = new RemoteCallbackList();

    /**
     * Each call gets its own thread, so audit writes may finish out of order and failures never
     * reach the caller.
     */
    public static final void writeAuditLog(int i, int i2, String str) {
        // The native audit call runs off the calling thread
        new Thread(() -> NativeLib.auditLog(i, i2, str)).start();
    }

    public static Application getApplication() {
        return applicationContext;
    }

    public static AccountList getAuthInfo() {
        return app.vpn.VpnState.vpnSdkData.authInfo;
    }

    /**
     * The login-time auth input wins; the general auth input is used only when it is null.
     */
    public static AuthRequestBuilder getAuthInput() {
        VPNSdkData sdkData = app.vpn.VpnState.vpnSdkData;
        AuthRequestBuilder authRequestBuilder = sdkData.mLoginAuthInput;
        return authRequestBuilder == null ? sdkData.mAuthInput : authRequestBuilder;
    }

    public static String getServerUrl() {
        return app.vpn.VpnState.vpnSdkData.currentPortal;
    }

    /**
     * Returns {title, message}, or two empty strings for an out-of-range code. It clears the
     * shared session value on every call, which sends the next startAuthFlow fed from that value
     * down the full-authentication branch.
     */
    public static String[] getErrorMessage(int i) {
        SessionHolder.sessionState.target = "";
        String[] strArr = {"", ""};
        ErrorInfo[] errors = ErrorInfo.entries;
        if (i < 0 || i >= errors.length) {
            return strArr;
        }
        // The table entry is only the starting point; most codes below override the title, the
        // message or both.
        strArr[0] = errors[i].title;
        strArr[1] = errors[i].message;
        // Codes 67 through 78 share one title. Their cases below replace only the message and keep
        // that title.
        if ((73 <= i && i < 79) || (67 <= i && i < 73)) {
            strArr[0] = applicationContext.getString(2131886210);
        }
        // 6 and 7 share one message and return before the switch.
        if (i == 6 || i == 7) {
            strArr[0] = applicationContext.getString(2131886331);
            strArr[1] = applicationContext.getString(2131886763);
            return strArr;
        }
        // Unlisted codes, e.g. 66, 79, 81, 82 and 86, get the generic title and message, so their
        // table text is discarded.
        switch (i) {
            case 37:
                strArr[0] = applicationContext.getString(2131886331);
                strArr[1] = applicationContext.getString(2131886753);
                return strArr;
            case 51:
                strArr[0] = applicationContext.getString(2131886331);
                strArr[1] = applicationContext.getString(2131886222);
                return strArr;
            case 61:
                strArr[0] = applicationContext.getString(2131886331);
                strArr[1] = applicationContext.getString(2131886327);
                return strArr;
            case 62:
                strArr[0] = applicationContext.getString(2131886331);
                strArr[1] = applicationContext.getString(2131886326);
                return strArr;
            case 63:
                strArr[0] = applicationContext.getString(2131886331);
                strArr[1] = applicationContext.getString(2131886330);
                return strArr;
            case 64:
                strArr[0] = applicationContext.getString(2131886331);
                strArr[1] = applicationContext.getString(2131886328);
                return strArr;
            case 65:
                strArr[0] = applicationContext.getString(2131886331);
                strArr[1] = applicationContext.getString(2131886329);
                return strArr;
            case 67:
                strArr[1] = applicationContext.getString(2131886199);
                return strArr;
            case 68:
                strArr[1] = applicationContext.getString(2131886201);
                return strArr;
            case 69:
                strArr[1] = applicationContext.getString(2131886202);
                return strArr;
            case 70:
                strArr[1] = applicationContext.getString(2131886192);
                return strArr;
            case 71:
                strArr[1] = applicationContext.getString(2131886194);
                return strArr;
            case 72:
                strArr[1] = applicationContext.getString(2131886197);
                return strArr;
            case 73:
                strArr[1] = applicationContext.getString(2131886196);
                return strArr;
            case 74:
                strArr[1] = applicationContext.getString(2131886200);
                return strArr;
            case 75:
                strArr[1] = applicationContext.getString(2131886203);
                return strArr;
            case 76:
                strArr[1] = applicationContext.getString(2131886193);
                return strArr;
            case 77:
                strArr[1] = applicationContext.getString(2131886195);
                return strArr;
            case 78:
                strArr[1] = applicationContext.getString(2131886198);
                return strArr;
            case 80:
                strArr[0] = applicationContext.getString(2131886155);
                strArr[1] = applicationContext.getString(2131886156);
                return strArr;
            case 83:
                strArr[0] = applicationContext.getString(2131886331);
                strArr[1] = applicationContext.getString(2131886552);
                return strArr;
            case 84:
                strArr[0] = applicationContext.getString(2131886331);
                strArr[1] = applicationContext.getString(2131886346);
                return strArr;
            case 85:
                strArr[0] = applicationContext.getString(2131886331);
                strArr[1] = applicationContext.getString(2131886792);
                return strArr;
            case 87:
                strArr[0] = applicationContext.getString(2131886331);
                strArr[1] = applicationContext.getString(2131886374);
                return strArr;
            case 88:
                strArr[0] = applicationContext.getString(2131886331);
                strArr[1] = applicationContext.getString(2131886375);
                return strArr;
            default:
                strArr[0] = applicationContext.getString(2131886331);
                strArr[1] = applicationContext.getString(2131886539);
                return strArr;
        }
    }

    /**
     * Port of the current portal, or 0 when none is set. VerifyCertClickListener builds its row
     * key from this.
     */
    public static int getPortalPort() {
        Integer num = app.vpn.VpnState.vpnSdkData.currentPort;
        if (num != null) {
            return num;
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

    public static int getConnectionMode() {
        return app.vpn.VpnState.vpnSdkData.mStatus;
    }

    /**
     * True only for connection modes 2 and 4.
     */
    public static boolean isSpecialMode() {
        int i = getConnectionMode();
        return 2 == i || 4 == i;
    }

    /**
     * Logging depends on AppUtils.loggingEnabled. The native level is always set, always with 0 as
     * the second argument.
     */
    public static void setLogLevel(int i) {
        String message = "\u8bbe\u7f6elog\u7b49\u7ea7" + i;
        if (AppUtils.loggingEnabled) {
            if (message == null) {
                message = "";
            }
            Log.d("mylog", message);
        }
        NativeLib.setLogLevel(i, 0);
    }

    /**
     * Stores the account, portal, user name, port, certificate path and password on the shared SDK
     * data first. A null account sets those account fields to null instead of failing.
     */
    public static void startAuthFlow(AccountInfo accountInfo, String certPath, String certPassword, boolean autoConnect, String sessionValue) {
        currentAccount = accountInfo;
        app.vpn.VpnState.getSdkData().currentPortal = currentAccount != null ? currentAccount.address : null;
        app.vpn.VpnState.getSdkData().currentUserName = currentAccount != null ? currentAccount.userName : null;
        app.vpn.VpnState.getSdkData().currentPort = currentAccount != null ? Integer.valueOf(currentAccount.port) : null;
        app.vpn.VpnState.getSdkData().mCertPath = certPath;
        app.vpn.VpnState.getSdkData().mCertPass = certPassword;

        // A null or empty sessionValue starts full authentication with connectVPNType 1. Otherwise
        // sessionValue is passed to connectGateway.
        if (sessionValue == null || sessionValue.length() == 0) {
            // A null address, login program or user name becomes an empty string, and a missing
            // port becomes 0.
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
            app.vpn.VpnState.getSdkData().connectVPNType = 1;

            String str = "";

            // Only this branch passes certPath, certPassword and autoConnect directly;
            // connectGateway below receives none of them.
            android.support.v4.media.session.f.r0(host, port, loginProgramName, username, str, certPath, certPassword, savePassword, 0, -1, 21696, autoConnect);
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
     * Returns only the bytes after the first CRLFCRLF of the native response. A null response
     * gives an empty array, and a response without the separator is returned whole.
     */
    public static final byte[] fetchVsiteResponse(String str) {
        byte[] vsiteRequest = NativeLib.vsiteRequest(0, str);

        if (vsiteRequest == null) {
            return new byte[0];
        }

        // Only responses longer than four bytes can carry a header block
        if (vsiteRequest.length >= 4 && 4 != vsiteRequest.length) {
            int headerEndIndex = -1;
            // The loop stops at length minus 4 so the four-byte window never runs past the end.
            for (int i = 0; i < vsiteRequest.length - 3; i++) {
                if (vsiteRequest[i] == 13 && vsiteRequest[i + 1] == 10 && vsiteRequest[i + 2] == 13 && vsiteRequest[i + 3] == 10) {
                    headerEndIndex = i + 3;
                    break;
                }
            }

            // If header end not found, return the entire response
            if (headerEndIndex == -1) {
                return vsiteRequest;
            }

            // Extract the body from the response
            int bodyStart = headerEndIndex + 1;
            // Example: 10 bytes with the separator at indexes 2 to 5 give headerEndIndex 5, a body
            // start of 6 and a 4-byte body. A separator at the very end gives an empty body.
            int bodyLength = vsiteRequest.length - bodyStart;
            byte[] responseBody = new byte[bodyLength];
            System.arraycopy(vsiteRequest, bodyStart, responseBody, 0, bodyLength);

            return responseBody;
        }

        // Return short responses as they are
        return vsiteRequest;
    }
}
