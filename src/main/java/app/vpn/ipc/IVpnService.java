/*
 * Declares the VPN service calls made over Binder; VpnServiceProxy implements each one by sending
 * its arguments in a Parcel and reading the result from the reply.
 */
package app.vpn.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/** Declares the RPCs offered by the VPN service. */
public interface IVpnService extends IInterface
{
    int connect(String gwName, int accessType, String host, String username,
            String password) throws RemoteException;

    int configure(String key, String value) throws RemoteException;

    void setAllowedUids(int[] allowedUids) throws RemoteException;

    void stop() throws RemoteException;

    String getStatus() throws RemoteException;

    boolean isRunning() throws RemoteException;
}
