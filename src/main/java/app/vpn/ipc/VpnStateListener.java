package app.vpn.ipc;

import android.os.IInterface;

/** An interface for a listener that gets notified about vpn state changes. */
public interface VpnStateListener extends IInterface
{
    void onVpnConnecting();

    void onVpnConnected();

    void onVpnDisconnecting();

    void onVpnDisconnected(int reason);

    /**
     * Reports a failed attempt with its own code, separate from the reason passed to
     * onVpnDisconnected.
     */
    void onVpnConnectFailed(int errorCode);

    void onVpnReconnecting();
}
