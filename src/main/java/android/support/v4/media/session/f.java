package android.support.v4.media.session;

import android.os.RemoteException;

import app.net.VpnController;
import app.vpn.VpnConnectThread;
import app.vpn.VpnState;
import app.vpn.ipc.IVpnService;
import net.zenlevik.vpn.NativeCallback;
import net.zenlevik.vpn.NativeLib;

/**
 * The app's engine-session state (R8 placed it in this package; it is not the support-library
 * class): the running connect worker a, the cancel task b, the status/stop task c_2, the
 * "stopped by user or web" flag f_2 (1), and d, the NativeCallback handed to every start2.
 */
public final class f {
    public static Thread a;
    public static Thread b;
    public static Thread c_2;
    public static int f_2;
    public static NativeCallback d;

    /**
     * Starts one engine session on a new VpnConnectThread (the 12 values are its constructor's).
     */
    public static void r0(String host, int port, String alias, String user, String session, String certPath, String certPassword,
                          boolean encrypt, int reconnectCount, int serverType, int flags, boolean verifyServerCert) {
        // A login/config session (connectVPNType 1 or 2) starts anew; a tunnel started from the connected screen
        // leaves f_2 to the stop's disconnect still on its way (ConnectivityListener kind 1 reads it, VpnEventHandler
        // clears it after msg 4).
        if (VpnState.getSdkData().connectVPNType != 0) {
            f_2 = 0;
        }
        VpnConnectThread thread = new VpnConnectThread(host, port, alias, user, session, certPath, certPassword, encrypt,
                reconnectCount, serverType, flags, verifyServerCert);
        a = thread;
        thread.start();
    }

    /**
     * Stops the engine session (the engine reports disconnecting and disconnected) and closes the
     * tunnel of the VpnService, when one is bound.
     */
    public static void s0() {
        // The program's own stop ends the session: no hand-over to a tunnel session (InstanceHolder.isHandOver).
        VpnState.serverCallbackHelper.sessionUp = false;
        NativeLib.stop();
        VpnController controller = VpnState.vpnServiceHelper;
        IVpnService service = controller != null ? controller.vpnService : null;
        if (service != null) {
            try {
                service.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
