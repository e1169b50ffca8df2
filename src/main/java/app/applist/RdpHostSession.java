package app.applist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

import app.auth.VPNSdkData;
import app.broadcast.DispatchHandler;
import app.core.AppUtils;
import app.core2.AppHelper;
import app.dispatch.TaskRunner;
import app.vpn.ui.AppAlertDialogBuilder;
import app.vpn.ui.AppConfig;
import download.cache.StorageManager;
import redirect.DriveRedirect;
import netutil.Reachability;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.vpn.NativeLib;
import net.zenlevik.mobilenow.R;
import vpn.sdk.VpnState;

public class RdpHostSession extends AppItem {
    /**
     * Compared ignoring case in isVmOrXenDesktop; that result decides whether vipAddress or
     * resolvedAddress is the connect target and where the RDP user name and domain come from.
     */
    public String hostType;
    public String groupName;
    public String domain;
    public String hostName;
    /**
     * Connect target for non-VDI hosts; set by resolveHostAddress and overwritten by an address
     * carried in an availability reply.
     */
    public String resolvedAddress;
    /**
     * Connect target for the VDI host types, taken from availability replies.
     */
    public String vipAddress;
    /**
     * Zero means not set and defaultPort is used instead; an "address:port" reply replaces it.
     */
    public int port;
    /**
     * 3389 from the no-argument constructor; used wherever port is 0.
     */
    public Integer defaultPort;
    /**
     * Raw host text handed to the native resolver, and the fallback when resolution yields nothing
     * or 0.0.0.0.
     */
    public String inputAddress;
    /**
     * Remote program path sent as the RDP alternate shell; a few known browser URLs and one
     * program path are swapped for fixed agent programs.
     */
    public String appPath;
    public String userName;
    /**
     * Last state number applied by showStatus; bindIcon redraws the row from it.
     */
    public int state;
    public boolean connecting;
    public boolean stopped;
    /**
     * Supplies the VDI user and domain, and is passed to every availability query.
     */
    public VdiCredentials credentials;
    /**
     * Used as the domain part of the RDP user name for non-VDI hosts; when null, the config
     * client's token is used instead.
     */
    public String sessionId;
    /**
     * Token from checkHostAndConnect, passed to powerUp.
     */
    public String sessionToken;
    /**
     * Set once startThread has started a worker; later calls return early while it is true.
     */
    public Boolean started;
    /**
     * Created lazily in startThread; checkHostAndConnect, pollState and launchRdpClient send on it
     * without a null check, so it must exist before they run.
     */
    public DispatchHandler handler;
    /**
     * Package of the external RDP client started by launchRdpClient, which reassigns it just
     * before launching.
     */
    public static String rdpPackage = "com.microsoft.rdc.android";
    /**
     * Loop flag for pollState; clearing it ends the loop at its next check.
     */
    public Boolean polling;
    /**
     * Answer of the power-up dialog; reset to false before asking and read after the worker wakes.
     */
    public boolean dialogConfirmed;

    /**
     * Starts the Strings that later code calls length or equals on as empty, so those checks do
     * not hit null; hostName, domain, sessionId and handler stay null.
     */
    public RdpHostSession()
    {
        inputAddress = "";
        resolvedAddress = "";
        vipAddress = "";
        hostType = "";
        groupName = "";
        userName = "";
        port = 0;
        defaultPort = 3389;
        state = 0;
        credentials = new VdiCredentials();
        appPath ="";
        started = false;
        connecting = false;
        stopped = false;
        sessionId = null;
        polling = true;
        dialogConfirmed = false;
    }

    /**
     * Leaves every field at its Java default: the Strings, credentials, started, polling and
     * defaultPort are null.
     */
    public RdpHostSession(int unused) {}

    /**
     * Shows the plain desktop icon; showStatus uses it for every state except running (1),
     * starting (2) and checking (7).
     */
    public void showErrorIcon() {
        listRow.setBackgroundRes(R.drawable.icon_desktop);
    }

    /**
     * The host name serves as the app id, so sessions with the same hostName share an id.
     */
    @Override
    public String getAppId() {
        return hostName;
    }

    /**
     * Launch only calls startThread, which returns once a thread has been started.
     */
    @Override
    public void launch() {
        startThread();
    }

    public final void startThread() {
        // The handler is made on the first launch and reused for later ones.
        if (handler == null) {
            handler = new DispatchHandler(12, this);
        }
        // A repeat launch while started is true returns without starting a second worker.
        synchronized (started) {
            if (started) {
                return;
            }
        }
        started = true;
        new Thread(new TaskRunner(25, this)).start();
    }

    /**
     * The given view is not used; the row is redrawn from the stored state.
     */
    @Override
    public final void bindIcon(ImageView imageView) {
        this.showStatus(this.state);
    }

    // Decodes standard Base64; stops at '=' or at the first character outside the alphabet.
    public static String base64Decode(String input) {
        // Gathers four alphabet characters in input_buf, maps each to its 6-bit index and packs
        // the four values into three 8-bit chars; e.g. "TWFu" gives indexes 19, 22, 5, 46, and
        // origin_buf becomes 77, 97, 110, which is "Man".
        int i;
        int out_index = 0;
        int input_length = input.length();
        char[] input_buf = new char[4];
        char[] origin_buf = new char[3];
        StringBuilder output = new StringBuilder();

        for (i = 0; i < input_length; i++) {
            // Padding ends the data, so anything after the first '=' is ignored.
            if ((input.charAt(i) == '=')) {
                break;
            }
            // Input is limited to the alphabet here, so the index lookups for full groups always
            // find a match.
            if (!((input.charAt(i) >= '0' && input.charAt(i) <= '9') || (input.charAt(i) >= 'a' && input
                    .charAt(i) <= 'z') || (input.charAt(i) >= 'A' && input
                    .charAt(i) <= 'Z') || input.charAt(i) == '+' || input.charAt(i) == '/')) {
                break;
            }

            input_buf[out_index++] = input.charAt(i);

            if (out_index == 4) {
                for (out_index = 0; out_index < 4; out_index++) {
                    char tmp_char = input_buf[out_index];
                    int j;
                    for (j = 0; j < 64; j++) {
                        if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(j) == tmp_char) {
                            break;
                        }
                    }

                    // The index replaces the character in place; -1 is stored only for characters
                    // outside the alphabet.
                    input_buf[out_index] = (char) (j < 64 ? j : -1);
                }

                // Each output char holds one decoded byte (0 to 255), not a decoded UTF-8
                // character, so multibyte text comes back as one char per byte.
                origin_buf[0] = (char) ((input_buf[0] << 2) + ((input_buf[1] & 0x30) >> 4));
                origin_buf[1] = (char) (((input_buf[1] & 0xf) << 4) + ((input_buf[2] & 0x3c) >> 2));
                origin_buf[2] = (char) (((input_buf[2] & 3) << 6) + input_buf[3]);

                for (out_index = 0; (out_index < 3); out_index++) {
                    output.append(origin_buf[out_index]);
                }
                // Reset so the next four input characters start a new group.
                out_index = 0;
            }
        }

        // A partial group of 2 or 3 characters yields 1 or 2 bytes (out_index - 1), and a single
        // leftover character yields none; e.g. "TWE" decodes to "Ma".
        if (out_index != 0) {
            // The pad slots are zero chars, which map to -1, but only bytes built entirely from
            // real characters are appended.
            for (i = out_index; i < 4; i++) {
                input_buf[i] = 0;
            }
            for (i = 0; i < 4; i++) {
                char tmp_char = input_buf[i];
                int j;
                for (j = 0; j < 64; j++) {
                    if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(j) == tmp_char) {
                        break;
                    }
                }

                input_buf[i] = (char) (j < 64 ? j : -1);
            }

            origin_buf[0] = (char) ((input_buf[0] << 2) + ((input_buf[1] & 0x30) >> 4));
            origin_buf[1] = (char) (((input_buf[1] & 0xf) << 4) + ((input_buf[2] & 0x3c) >> 2));
            origin_buf[2] = (char) (((input_buf[2] & 3) << 6) + input_buf[3]);
            for (i = 0; i < out_index - 1; i++) {
                output.append(origin_buf[i]);
            }
        }
        return output.toString();
    }

    /**
     * VDI hosts connect through vipAddress and take their user name and domain from credentials;
     * an empty hostType counts as non-VDI.
     */
    public final boolean isVmOrXenDesktop() {
        return (this.hostType.equalsIgnoreCase("VMView") || this.hostType.equalsIgnoreCase("XenDesktop"));
    }

    /**
     * Blocks the caller, querying the host every 10 seconds until it is ready, fails, polling is
     * cleared or the VPN drops. Reply 3 launches the client, 2 sends message 2 and clears the
     * error count, -1 counts an error so that three in a row stop with message 4, and any other
     * code stops with message 4.
     */
    public final void pollState(String token) {
        this.polling = true;
        StringBuilder response = new StringBuilder();
        int check_host_response = -1;
        int error_count = 0;

        while (this.polling && VpnState.isConnectedOrReconnecting()) {
            try {
                // The wait comes before each query, so the first check happens 10 seconds after
                // the call; an interrupt only shortens the wait and is logged.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                Log.e("Host", "queryState " + e.getMessage());
            }
            // Stops without querying if polling was cleared during the sleep.
            if (!this.polling)
                break;
            // The builder is reused, so it is emptied before the query writes the new reply into
            // it.
            response.delete(0,response.length());
            // Port 0 means not set, so the query uses defaultPort.
            int port = this.port == 0 ? this.defaultPort : this.port;

            check_host_response = AppListState.getInstance().getConfigClient().queryHostAvailability(token,port,this.hostName,this.hostType,this.groupName,
                    response,this.credentials,this.resolvedAddress);

            if (VpnState.isConnectedOrReconnecting() == false)
                break;

            String address = response.toString();
            // polling is checked again here, so a stop made while the query ran discards the reply
            // and ends the loop.
            synchronized (this) {
                if (this.polling) {
                    switch (check_host_response) {
                        case -1:
                            error_count++;
                            if (3 == error_count) {
                                this.polling = false;
                                this.handler.sendEmptyMessage(4);
                            }
                            break;
                        case 2:
                            error_count = 0;
                            this.handler.sendEmptyMessage(2);
                            break;
                        case 3:
                            this.polling = false;
                            if ((address.length() > 0 && !address.equals("0.0.0.0"))) {
                                String[] str_array = address.split(":");
                                if (str_array.length == 2) {
                                    if (false == "0.0.0.0".equals(str_array[0]))
                                        this.resolvedAddress = this.vipAddress = str_array[0];
                                    try {
                                        this.port = Integer.parseInt(str_array[1]);
                                    } catch (NumberFormatException e) {
                                        // A port that does not parse leaves the previous port
                                        // value in place.
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (false == "0.0.0.0".equals(address))
                                        this.resolvedAddress = this.vipAddress = address;
                                }
                            }
                            // The client is launched on this polling thread while the session lock
                            // is held.
                            this.launchRdpClient();
                            break;
                        default:
                            this.polling = false;
                            this.handler.sendEmptyMessage(4);
                            break;
                    }
                } else
                    break;
            }
        }
    }

    /**
     * The state is stored and drawn only when the row exists, the app context is set and the VPN
     * is up; otherwise nothing changes, not even this.state. States 2, 7 and 9 start the loading
     * animation, and numbers with no case, such as 11, show the unavailable text.
     */
    public final void showStatus(int state) {
        if (listRow == null)
            return;

        Context context = ArrayMobileApp.appContext;
        if (context == null || VpnState.isConnectedOrReconnecting() == false)
            return;

        this.state = state;
        switch (state) {
            case 0:
                listRow.setStatusText("");
                showErrorIcon();
                break;
            case 1:
                listRow.setStatusText("");
                listRow.setBackgroundRes(R.drawable.icon_desktop_running);
                break;
            case 2:
                listRow.setStatusText(context.getString(R.string.rdp_status_starting));
                listRow.startLoadingAnimation();
                break;
            case 3:
                listRow.setStatusText("");
                showErrorIcon();
                break;
            case 4:
                listRow.setStatusText(context.getString(R.string.rdp_status_failed));
                showErrorIcon();
                break;
            case 5:
                listRow.setStatusText(context.getString(R.string.status_connecting));
                showErrorIcon();
                break;
            case 6:
                listRow.setStatusText(context.getString(R.string.rdp_status_no_address));
                showErrorIcon();
                break;
            case 7:
                listRow.setStatusText(context.getString(R.string.rdp_status_checking));
                listRow.startLoadingAnimation();
                break;
            case 8:
                listRow.setStatusText(context.getString(R.string.rdp_status_busy));
                showErrorIcon();
                break;
            case 9:
                listRow.setStatusText(context.getString(R.string.rdp_status_resolving));
                showErrorIcon();
                listRow.startLoadingAnimation();
                break;
            case 10:
                listRow.setStatusText(context.getString(R.string.error_unknown));
                showErrorIcon();
                break;
            default:
                listRow.setStatusText(context.getString(R.string.rdp_status_unavailable));
                showErrorIcon();
                break;
        }
    }

    /**
     * Turns the native resolver's numeric result into dotted text in resolvedAddress, and falls
     * back to inputAddress when that text is empty or 0.0.0.0.
     */
    public static void resolveHostAddress(RdpHostSession rdpHostSession) {
        ArrayMobileApp application = VpnState.applicationContext;
        String resolveValue = String.valueOf(NativeLib.resolveHost(0, rdpHostSession.inputAddress));


        // toByteArray gives minimal two's-complement bytes, so getByAddress receives an IPv4
        // address only when the value needs exactly four bytes; e.g. 16777343 (0x0100007F) gives
        // 01 00 00 7F, which reversed is 127.0.0.1. A value with a zero high byte or with the top
        // bit set gives 3 or 5 bytes, getByAddress throws, and inputAddress is used.
        byte[] addressByte = BigInteger.valueOf(Long.parseLong(resolveValue)).toByteArray();
        // the native resolver returns the address bytes in reverse order
        if (addressByte != null) {
            int j, k;
            byte tmp;
            j = 0;
            k = addressByte.length - 1;
            while (j < k) {
                tmp = addressByte[j];
                addressByte[j] = addressByte[k];
                addressByte[k] = tmp;
                j++;
                k--;
            }
        }
        String addressString = "";
        try {
            InetAddress inetAddress = InetAddress.getByAddress(addressByte);
            addressString = inetAddress.getHostAddress();
        } catch (UnknownHostException ex) {
            Log.e("HostVpn", "" + ex.getMessage());
        }
        rdpHostSession.resolvedAddress = addressString;
        if (rdpHostSession.resolvedAddress.length() < 1 || rdpHostSession.resolvedAddress.equals("0.0.0.0")) {
            rdpHostSession.resolvedAddress = rdpHostSession.inputAddress;
        }
    }

    public final void launchRdpClient() {
        String target = null;
        int target_port = 0, errorCode;
        Context appContext = ArrayMobileApp.appContext;
        if (appContext == null)
            return;
        if (!VpnState.isConnectedOrReconnecting()) {
            return;
        }
        if (isVmOrXenDesktop())
            target = this.vipAddress;
        else
            target = this.resolvedAddress;

        // Only VDI hosts stop on an empty target; other types carry on with whatever
        // resolvedAddress holds, even an empty one.
        if ((target == null || target.length() < 1) && isVmOrXenDesktop()) {
            this.handler.sendEmptyMessage(6);
            return;
        } else {
            this.handler.sendEmptyMessage(5);
        }

        boolean connect_ok = false;
        // The reachability probe runs only when the debug setting is on, the tunnel state is 2 and
        // gatewayMode is 2, and it tries the target twice before giving up with message 10.
        if(AppConfig.getInstance().debug) {

        boolean vpn_isRunning = app.vpn.VpnState.vpnServiceHelper.tunnelState == 2;
        int vpn_session_mode = AppListState.getInstance().gatewayMode;
        if (vpn_isRunning && 2 == vpn_session_mode) {
            int count = 0;
            while (count < 2) {
                if (isVmOrXenDesktop())
                    target = this.vipAddress;
                else
                    target = this.resolvedAddress;

                target_port = this.port;
                if (target_port == 0)
                    target_port = this.defaultPort;

                connect_ok = Reachability.isReachable(target_port, target);
                if (connect_ok) {
                    break;
                }
                count++;
            }
            if (false == connect_ok) {
                this.handler.sendEmptyMessage(10);
                return;
            }
        }
        }

        VdiCredentials credentials = this.credentials;

        if (isVmOrXenDesktop())
            target = this.vipAddress;
        else
            target = this.resolvedAddress;

        // E.g. port 0 becomes 3389 from defaultPort; a port from an availability reply is used as
        // it is.
        target_port = this.port;
        if (target_port == 0)
            target_port = this.defaultPort;

        int network_mode = AppListState.getInstance().gatewayMode;
        // In gatewayMode 1 the client connects to the address and port returned by
        // NativeLib.tcpProxyEntryCreate for this target, not to the host's own.
        if (1 == network_mode) {
            ArrayMobileApp application = VpnState.applicationContext;
            short internal_port = (short) target_port;
            // the native proxy expects the port with its bytes swapped
            byte[] portBuffer = new byte[2];
            // Writing the low byte first and reading back with ByteBuffer's big-endian getShort
            // swaps the bytes, so 3389 (0x0D3D) becomes 0x3D0D, which is 15629.
            portBuffer[0] = (byte) (internal_port & 0xFF);
            portBuffer[1] = (byte) (internal_port >> 8 & 0xFF);

            int[] addressArray = NativeLib.tcpProxyEntryCreate(AppUtils.dropLastSegment(target), ByteBuffer.wrap(portBuffer).getShort());
            // The returned array holds the error code, the IPv4 address packed into an int with
            // its high byte first, and the proxy port.
            errorCode = addressArray[0];

            InetAddress vipAddress = null;
            try {
                vipAddress = InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(addressArray[1]).array());
            } catch (Exception e) {
                Log.d("NativeLib_TAG", "exception:" + e);
            }

            target = vipAddress.getHostAddress();
            target_port = addressArray[2];

            Log.d("NativeLib_TAG", "<TCP> vip:vport = " + target + ":" + target_port + " error " + errorCode);

        }

        // Keys are written percent-encoded, e.g. "full%20address=s:host:3389"; s: marks string
        // values and i: marks integers.
        StringBuilder rdpConnectString = new StringBuilder();
        rdpConnectString.append("rdp://");
        rdpConnectString.append("full%20address=s:" + target + ":" + target_port);
        rdpConnectString.append("&autoreconnection%20enabled=i:1");

        // DesktopApp instances get remote application mode 1 and every other session type gets 0.
        if (this instanceof DesktopApp)
            rdpConnectString.append("&remoteapplicationmode=i:1");
        else
            rdpConnectString.append("&remoteapplicationmode=i:0");

        try {
            if (this.appPath.contains("iexplore.exe") && appPath.contains("http://")) {
                if (this.appPath.contains("http://203.0.113.104")) {
                    rdpConnectString.append("&alternate%20shell=s:" + URLEncoder.encode("C:\\ssoagents\\ssoagent_xtbg.exe", "UTF-8")
                            + "&remoteapplicationprogram=s:" + URLEncoder.encode("C:\\ssoagents\\ssoagent_xtbg.exe", "UTF-8"));
                } else if (this.appPath.contains("http://203.0.113.62:6888/easportal")) {
                    rdpConnectString.append("&alternate%20shell=s:" + URLEncoder.encode("C:\\ssoagents\\ssoagent_eas.exe", "UTF-8")
                            + "&remoteapplicationprogram=s:" + URLEncoder.encode("C:\\ssoagents\\ssoagent_eas.exe", "UTF-8"));
                } else if (this.appPath.contains("http://203.0.113.101/trustWeb")) {
                    rdpConnectString.append("&alternate%20shell=s:" + URLEncoder.encode("C:\\ssoagents\\ssoagent_ta.exe", "UTF-8")
                            + "&remoteapplicationprogram=s:" + URLEncoder.encode("C:\\ssoagents\\ssoagent_ta.exe", "UTF-8"));
                } else if (this.appPath.contains("http://203.0.113.109/tcmp")) {
                    rdpConnectString.append("&alternate%20shell=s:" + URLEncoder.encode("C:\\ssoagents\\ssoagent_tcmp.exe", "UTF-8")
                            + "&remoteapplicationprogram=s:" + URLEncoder.encode("C:\\ssoagents\\ssoagent_tcmp.exe", "UTF-8"));
                } else if (this.appPath.contains("http://203.0.113.114:8081/learning")) {
                    rdpConnectString.append("&alternate%20shell=s:" + URLEncoder.encode("C:\\ssoagents\\ssoagent_learning.exe", "UTF-8")
                            + "&remoteapplicationprogram=s:" + URLEncoder.encode("C:\\ssoagents\\ssoagent_learning.exe", "UTF-8"));
                } else if (this.appPath.contains("http://203.0.113.205:8013")) {
                    rdpConnectString.append("&alternate%20shell=s:" + URLEncoder.encode("C:\\ssoagents\\ssoagent_xwh.exe", "UTF-8")
                            + "&remoteapplicationprogram=s:" + URLEncoder.encode("C:\\ssoagents\\ssoagent_xwh.exe", "UTF-8"));
                } else {
                    int begin = appPath.indexOf("iexplore.exe");
                    String path = this.appPath.substring(0, begin + 12);
                    // URLEncoder writes spaces as '+', so they are turned into %20; e.g. "Program
                    // Files" becomes "Program%20Files", and backslashes become %5C.
                    rdpConnectString.append("&alternate%20shell=s:" + URLEncoder.encode(path, "UTF-8").replace("+", "%20") + "&remoteapplicationprogram=s:" + URLEncoder.encode(path, "UTF-8").replace("+", "%20"));
                }
            } else if (this.appPath.contains("C:\\Program Files (x86)\\Kingdee\\K3ERP\\kdmain.exe"))
                rdpConnectString.append("&alternate%20shell=s:" + URLEncoder.encode("C:\\ssoagents\\ssoagent_jdk3.exe", "UTF-8") + "&remoteapplicationprogram=s:" + URLEncoder.encode("C:\\ssoagents\\ssoagent_jdk3.exe", "UTF-8"));
            else
                rdpConnectString.append("&alternate%20shell=s:" + URLEncoder.encode(this.appPath, "UTF-8").replace("+", "%20") + "&remoteapplicationprogram=s:" + URLEncoder.encode(this.appPath, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the platform, so this branch is not reached in
            // practice.
            e.printStackTrace();
        }

        // A username is added only with the sendUser flag or for VpnLoginDialog instances.
        if (AppListState.getInstance().getConfigClient().sendUser ||
                this instanceof VpnLoginDialog) {
            // For non-VDI hosts the name falls back from this.userName to the SSO user name and
            // then to the SDK's current user; VDI hosts use credentials.vdiUser, then the SDK's
            // current user.
            String user_name = this.userName;
            String domain_name = null;

            if (isVmOrXenDesktop()) {
                user_name = credentials.vdiUser;
                if (AppUtils.isBlank(user_name)) {
                    VPNSdkData sdkData = app.vpn.VpnState.vpnSdkData;

                    user_name = sdkData.currentUserName;
                }
            } else {
                if (user_name == null || user_name.length() < 1) {
                    user_name = (String) AppListState.getInstance().ssoUserName;
                    if (user_name == null || user_name.length() < 1) {
                        VPNSdkData sdkData = app.vpn.VpnState.vpnSdkData;
                        user_name = sdkData.currentUserName;
                    }
                }
            }

            if (isVmOrXenDesktop())
                domain_name = credentials.vdiDomain;
            else {
                domain_name = this.sessionId;
                if (domain_name == null) {
                    domain_name = AppListState.getInstance().getConfigClient().token;
                }
            }

            String login_user = user_name;
            // The domain prefix is added only when the domain is non-empty and the name has no
            // backslash yet: domain "CORP" with "alice" gives "CORP\alice", while "X\bob" is sent
            // unchanged.
            if (domain_name != null && domain_name.length() > 0 && user_name.indexOf('\\') == -1 && domain_name.length() > 0) {
                login_user = domain_name + "\\" + user_name;
            }
            rdpConnectString.append("&username=s:" + login_user);
        }

        // Each of the four display options is written explicitly as 1 or 0, so the client's own
        // default never applies to them.
        if (AppListState.getInstance().getConfigClient().noWallpaper) {
            rdpConnectString.append("&disable%20wallpaper=i:1");
        } else {
            rdpConnectString.append("&disable%20wallpaper=i:0");
        }

        if (AppListState.getInstance().getConfigClient().noThemes) {
            rdpConnectString.append("&disable%20themes=i:1");
        } else {
            rdpConnectString.append("&disable%20themes=i:0");
        }


        if (AppListState.getInstance().getConfigClient().noMenuAnimations) {
            rdpConnectString.append("&disable%20menu%20anims=i:1");
        } else {
            rdpConnectString.append("&disable%20menu%20anims=i:0");
        }

        if (AppListState.getInstance().getConfigClient().noFullWindowDrag) {
            rdpConnectString.append("&disable%20full%20window%20drag=i:1");
        } else {
            rdpConnectString.append("&disable%20full%20window%20drag=i:0");
        }

        // With drive redirection enabled every local drive (*) is offered; otherwise the key is
        // left out.
        DriveRedirect driveRedirect = (DriveRedirect) AppListState.getInstance().driveRedirect;
        if (driveRedirect != null && driveRedirect.enabled)
            rdpConnectString.append("&drivestoredirect=s:*");

        // Audio mode comes from the stored "audio_mode" preference, and is 0 when unset.
        int mode = ((SharedPreferences) StorageManager.loggingInstance.externalDir).getInt("audio_mode", 0);
        rdpConnectString.append("&audiomode=i:" + mode);

        Log.e("HostRDP", "total string:" + rdpConnectString.toString());
        final String rdpUri = rdpConnectString.toString();
        // Message 3 is sent before the last VPN check, so a drop at this point leaves the client
        // unlaunched after the message went out.
        handler.sendEmptyMessage(3);
        if (!VpnState.isConnectedOrReconnecting()) {
            return;
        }
        rdpPackage = "com.microsoft.rdc.androidx";

        // launchApp receives the client package, the URI and a store page address for that
        // package.
        AppHelper.cachedInstance.launchApp("", rdpPackage, rdpUri, "https://play.google.com/store/apps/details?id=" + rdpPackage);
    }

    /**
     * Runs off the UI thread and may block it: it gets a session token, asks whether the host is
     * available and applies any address in the reply. It then launches on reply 3, asks to power
     * the host up on 1, sends message 2 on 2, and sends message 11 for any other code.
     */
    public static void checkHostAndConnect(RdpHostSession session)
    {
        session.handler.sendEmptyMessage(7);
        StringBuilder response = new StringBuilder();
        String token;
        // VDI hosts are identified by hostName in the first argument, other types by their
        // resolved address.
        if (session.isVmOrXenDesktop()) {
            token = AppListState.getInstance().getConfigClient().getSessionId(session.hostName, session.hostName, session.hostType, session.groupName);
        } else {
            token = AppListState.getInstance().getConfigClient().getSessionId(session.resolvedAddress, session.hostName, session.hostType, session.groupName);
        }
        session.sessionToken = token;
        if (!VpnState.isConnectedOrReconnecting()) {
            return;
        }
        int port = session.port == 0 ? session.defaultPort : session.port;
        int check_host_response = AppListState.getInstance().getConfigClient().queryHostAvailability(token, port, session.hostName, session.hostType,
                session.groupName, response, session.credentials, session.resolvedAddress);
        if (!VpnState.isConnectedOrReconnecting()) {
            return;
        }

        // the reply may carry "address" or "address:port" of the host to connect to
        String address = response.toString();
        if (address.length() > 0 && !address.equals("0.0.0.0")) {
            String[] str_array = address.split(":");
            if (str_array.length == 2) {
                if (!"0.0.0.0".equals(str_array[0]))
                    session.vipAddress = str_array[0];
                try {
                    session.port = Integer.parseInt(str_array[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                session.vipAddress = address;
            }
            // A reply with an address overwrites resolvedAddress, so VDI and other types both
            // connect to it afterwards; the zero address keeps the one resolved before.
            if (!"0.0.0.0".equals(str_array[0]))
                session.resolvedAddress = session.vipAddress;
        }

        if (3 == check_host_response) {
            session.launchRdpClient();
        } else if (1 == check_host_response) {
            // Cleared first so that an answer from an earlier dialog cannot count as consent.
            session.dialogConfirmed = false;
            if (VpnState.isConnectedOrReconnecting()) {
                Activity activity = ArrayMobileApp.getCurrentActivity();
                // Without a current activity no dialog is shown, and message 1 is sent instead.
                if (activity == null)
                {
                    session.handler.sendEmptyMessage(1);
                    Log.e("Host","getCurActiveActivity null");
                }
                else {
                    AppAlertDialogBuilder dialogHelper = new AppAlertDialogBuilder(activity);
                    dialogHelper.setTitle(R.string.tip_title);
                    dialogHelper.setMessage(R.string.rdp_power_up_question);
                    dialogHelper.setCancelable(false);
                    dialogHelper.setPositiveButton(R.string.btn_confirm,new DialogClickListener(session, 0));
                    dialogHelper.setNegativeButton(R.string.cancel,new DialogClickListener(session, 1));
                    // The dialog is posted to the UI thread through runOnUiThread, since this
                    // method runs off it, while this worker goes on to wait.
                    activity.runOnUiThread(new NotifyRunnable(dialogHelper,0));
                }
                // wait until the dialog's answer wakes this thread
                synchronized (session) {
                    try {
                        // wait releases the session monitor while parked, so the code that wakes
                        // it can lock the same session; an interrupt also ends the wait and is
                        // logged.
                        session.wait();
                    } catch (InterruptedException e) {
                        Log.i("Host","suspendThread " + e.getMessage());

                    }
                }
                // Only a confirmed answer with the VPN still up continues; a cancel or a dropped
                // VPN ends the method with no further message.
                if(session.dialogConfirmed && VpnState.isConnectedOrReconnecting()){
                    try {
                        if (!session.isVmOrXenDesktop()) {
                            // Only non-VDI hosts get an explicit power-up request; VDI hosts go
                            // straight to polling.
                            AppListState.getInstance().getConfigClient().powerUp(session.hostName,session.hostName,session.hostType,session.groupName,session.sessionToken);
                        }
                        if(VpnState.isConnectedOrReconnecting()) {

                            session.handler.sendEmptyMessage(2);
                            // pollState blocks this thread until the host is ready, fails or
                            // polling stops, and may launch the client itself.
                            session.pollState(token);
                        }
                    } catch (Exception ex) {
                        // An exception from powerUp or polling is logged and ends the attempt
                        // without a status message.
                        Log.e("Host", "" + ex.getMessage());
                    }
                }
            }
        } else if (2 == check_host_response) {
            session.handler.sendEmptyMessage(2);
        } else {
            session.handler.sendEmptyMessage(11);
        }
    }

}
