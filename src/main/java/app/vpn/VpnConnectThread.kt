/*
 * Checks a VPN gateway's certificate on a background thread, then starts the native tunnel. run()
 * first normalises the host, alias and server type. Only when verifyServerCert is set does it open
 * a short-lived TLS socket through the shared SocketHolder, verify the host and turn the result
 * into an integer code. It then logs every parameter. A code of zero passes everything to
 * NativeLib.start2; any other code reports failure through VpnState's callback. The static
 * SocketHolder.socket is closed and reset to null before the thread moves on.
 */
package app.vpn

import app.core.AppUtils
import vpn.sdk.SocketHolder

import android.util.Log

import java.io.IOException
import java.net.InetSocketAddress
import java.util.Locale

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket

import net.zenlevik.vpn.NativeLib

class VpnConnectThread(
    val host: String,
    val port: Int,
    val alias: String?,
    val user: String?,
    val session: String,
    val certPath: String?,
    val certPassword: String?,
    val encrypt: Boolean,
    val reconnectCount: Int,
    val serverType: Int,
    val flags: Int,
    val verifyServerCert: Boolean
) : Thread() {
    /**
     * These fixed values, an empty method and password and disp 3, go unchanged to both the log
     * and start2.
     */
    val method = ""
    val password = ""
    val disp = 3

    override fun run() {
        // Local copies shadow the constructor values: dropLastSegment rewrites host and alias
        // before the TLS probe and start2 use them, and a serverType of 0 is sent as 2.
        var host = host
        host = AppUtils.dropLastSegment(host)
        val serverType = if ((serverType == 0)) 2 else serverType
        val alias = AppUtils.dropLastSegment(alias)
        var check = 0
        if (verifyServerCert) {
            if (AppUtils.loggingEnabled) {
                Log.d("mylog", "网关证书认证")
            }
            VpnState.engineCallback?.onVpnConnecting()
            //证书认证
            try {
                val sf = SocketHolder.factory
                // If the factory is null, casting null to SSLSocket throws, and the generic catch
                // below turns that into code 4.
                SocketHolder.socket = sf?.createSocket() as SSLSocket
                SocketHolder.socket!!.connect(InetSocketAddress(host, port))
                // A read waits at most 60 * 1000 = 60000 ms, then fails with an IOException
                // handled by the first catch.
                SocketHolder.socket?.soTimeout = 60 * 1000
                SocketHolder.socket?.setUseClientMode(true)
                SocketHolder.socket?.enabledCipherSuites = sf?.defaultCipherSuites
                SocketHolder.socket?.enabledProtocols = SSLContext.getDefault().defaultSSLParameters.protocols
                // verifyHost's return value becomes the check code, and only 0 lets the native
                // start run further down.
                check = SocketHolder.verifyHost(SocketHolder.socket, host)
                SocketHolder.socket?.close()
                SocketHolder.socket = null
            } catch (e: IOException) {
                val message = e.message
                if (SocketHolder.socket != null) {
                    try {
                        SocketHolder.socket?.close()
                    } catch (e1: IOException) {
                    }
                    SocketHolder.socket = null
                }

                // A null message or one containing "Network is unreachable" gives 16; any other
                // I/O failure, such as a refused connection, gives 4.
                check = if (message == null || message.contains("Network is unreachable")) {
                    //网络不通
                    16
                } else {
                    4
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (SocketHolder.socket != null) {
                    try {
                        SocketHolder.socket?.close()
                    } catch (e1: IOException) {
                    }
                    SocketHolder.socket = null
                }
                check = 4
            }
        }
        AppUtils.debugLog("host:$host")
        AppUtils.debugLog("port:$port")
        AppUtils.debugLog("alias:$alias")
        AppUtils.debugLog("method:$method")
        AppUtils.debugLog("user:$user")
        AppUtils.debugLog("pass:$password")
        AppUtils.debugLog("session:***")
        AppUtils.debugLog("devid:" + AppUtils.hostAddress)
        AppUtils.debugLog("devname:" + AppUtils.getDeviceModel())
        AppUtils.debugLog("getHardwareId():" + AppUtils.getHostInfo())
        AppUtils.debugLog("certpath:$certPath")
        AppUtils.debugLog("certpass:***")
        AppUtils.debugLog("udp:true")
        AppUtils.debugLog("encrypt:$encrypt")
        AppUtils.debugLog("disp:$disp")
        AppUtils.debugLog("reconn_count:$reconnectCount")
        AppUtils.debugLog("reconn_max_time:0")
        AppUtils.debugLog("serverType:$serverType")
        AppUtils.debugLog("flags:$flags")
        AppUtils.debugLog("getExt2():" + AppUtils.getUserAgent())
        AppUtils.debugLog(
            "getClientInfo():" + String.format(
                Locale.US,
                "MotionPro/%s",
                AppUtils.getAppVersion().substring(1)
            )
        )
        AppUtils.debugLog("getClientId():" + AppUtils.getClientId())
        AppUtils.debugLog("verifyServerCert:$verifyServerCert")

        // check stays 0 when verifyServerCert is false, so start2 then runs without any
        // certificate probe.
        if (check == 0) {
            // A missing host address is sent as an empty string, not null.
            var hostAddress = AppUtils.hostAddress
            if (hostAddress == null)
                hostAddress = ""

            NativeLib.start2(
                host,
                port,
                alias,
                method,
                user,
                password,
                null,
                null,
                session,
                null,
                hostAddress,
                AppUtils.getDeviceModel(),
                AppUtils.getHostInfo(),
                certPath,
                certPassword,
                null,
                0,
                true,
                encrypt,
                disp,
                reconnectCount,
                0,
                serverType,
                flags,
                IntArray(0),
                "",
                AppUtils.getUserAgent(),
                String.format(
                    Locale.US, "MotionPro/%s",
                    AppUtils.getAppVersion().substring(1)
                ),
                AppUtils.getClientId(),
                EngineSession.engineCallback
            )

            NativeLib.setValue(9988, "")
            VpnState.getSdkData().isShowNotification = true
        } else {
            // The notification flag is set only for code 16; any other nonzero code clears it.
            VpnState.getSdkData().isShowNotification = check == 16
            AppUtils.debugLog("网关证书认证失败")
            VpnState.engineCallback?.onVpnConnectFailed(check)
        }
    }
}
