package app.vpn;

import android.os.RemoteException;

import app.net.VpnController;
import app.vpn.ipc.IVpnService;
import net.zenlevik.vpn.NativeCallback;
import net.zenlevik.vpn.NativeLib;

/**
 * The app's engine-session state: the running connect worker connectThread, the cancel task cancelThread,
 * the status/stop task stopThread, the "stopped by user or web" flag stoppedByUser (1), and engineCallback,
 * the NativeCallback handed to every start2.
 */
public final class EngineSession {
    public static Thread connectThread;
    public static Thread cancelThread;
    public static Thread stopThread;
    public static int stoppedByUser;
    public static NativeCallback engineCallback;

    /**
     * Starts one engine session on a new VpnConnectThread (the 12 values are its constructor's).
     */
    public static void startSession(String host, int port, String alias, String user, String session, String certPath, String certPassword,
                          boolean encrypt, int reconnectCount, int serverType, int flags, boolean verifyServerCert) {
        // A login/config session (connectVPNType 1 or 2) starts anew; a tunnel started from the connected screen
        // leaves stoppedByUser to the stop's disconnect still on its way (ConnectivityListener kind 1 reads it,
        // VpnEventHandler clears it after msg 4).
        if (VpnState.getSdkData().connectVPNType != 0) {
            stoppedByUser = 0;
        }
        VpnConnectThread thread = new VpnConnectThread(host, port, alias, user, session, certPath, certPassword, encrypt,
                reconnectCount, serverType, flags, verifyServerCert);
        connectThread = thread;
        thread.start();
    }

    /**
     * Stops the engine session (the engine reports disconnecting and disconnected) and closes the
     * tunnel of the VpnService, when one is bound.
     */
    public static void stopSession() {
        // The program's own stop ends the session: no hand-over to a tunnel session (EngineCallback.isHandOver).
        VpnState.engineCallback.sessionUp = false;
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
