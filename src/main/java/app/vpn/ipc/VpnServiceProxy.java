/*
 * Client side of IVpnService: each method writes the same interface token and its arguments into a
 * Parcel, calls transact on binder with its own code, and reads the result from the reply. The
 * write order and the codes must match what the receiving side reads, since Parcel data carries no
 * field names. binder must be set before any call.
 */
package app.vpn.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class VpnServiceProxy implements IVpnService
{
    public IBinder binder;

    public IBinder asBinder()
    {
        return this.binder;
    }

    public int connect(String gwName, int accessType, String host, String username, String password) throws RemoteException
    {
        // Both parcels come from a pool and are recycled in finally, even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
            data.writeInterfaceToken("net.zenlevik.mobilenow.vpnview.IVpnService");
            data.writeString(gwName);
            data.writeInt(accessType);
            // The empty strings and fixed ints fill positions the service expects. Only gwName,
            // accessType, host, username and password come from the caller.
            data.writeString("");
            data.writeString("");
            data.writeString("");
            data.writeString("");
            data.writeString(host);
            data.writeString("");
            data.writeString("");
            data.writeString("");
            data.writeString(username);
            data.writeString(password);
            data.writeInt(1);
            data.writeInt(0);
            data.writeInt(3);
            data.writeInt(0);
            data.writeInt(0);
            data.writeInt(1400);
            data.writeInt(2);
            // Code 1 with flags 0 is a blocking two-way call, so the reply is filled in before
            // transact returns.
            this.binder.transact(1, data, reply, 0);
            // readException rethrows any exception the remote side recorded in the reply, before
            // the int result is read.
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    public int configure(String key, String value) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
            data.writeInterfaceToken("net.zenlevik.mobilenow.vpnview.IVpnService");
            data.writeString(key);
            data.writeString(value);
            // Uses code 3, and the reply carries an int after the exception header.
            this.binder.transact(3, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    public void setAllowedUids(int[] allowedUids) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("net.zenlevik.mobilenow.vpnview.IVpnService");
            // writeIntArray writes the array's length followed by its values.
            data.writeIntArray(allowedUids);
            // Uses code 4, and the reply holds nothing after the exception header.
            this.binder.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    public void stop() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("net.zenlevik.mobilenow.vpnview.IVpnService");
            // Uses code 5, with only the token as payload.
            this.binder.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }

    }

    public String getStatus() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result;
        try
        {
            data.writeInterfaceToken("net.zenlevik.mobilenow.vpnview.IVpnService");
            this.binder.transact(6, data, reply, 0);
            reply.readException();
            // Uses code 6, and the reply carries a string, which may be null.
            result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    public boolean isRunning() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try
        {
            data.writeInterfaceToken("net.zenlevik.mobilenow.vpnview.IVpnService");
            this.binder.transact(7, data, reply, 0);
            reply.readException();
            result = false;
            // The reply encodes the flag as an int, and any nonzero value means true.
            if (0 != reply.readInt()) {
                result = true;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
}
