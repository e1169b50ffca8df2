/*
 * Binder connection callbacks that hand the VPN service interface to their VpnController. On
 * connect they resolve the binder to an IVpnService and immediately call startVpn. On disconnect
 * they clear the controller's reference, so later startVpn calls return false.
 */
package app.net;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import app.core.AppUtils;
import kotlin.jvm.internal.Intrinsics;
import app.vpn.ipc.IVpnService;
import app.vpn.ipc.VpnServiceProxy;

public final class VpnServiceConnection implements ServiceConnection {

    public final VpnController owner;

    public VpnServiceConnection(VpnController owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        Intrinsics.checkNotNullParameter(className, "className");
        if (AppUtils.loggingEnabled) {
            Log.d("mylog", "mSrvConnection onServiceDisconnected");
        }
        this.owner.vpnService = null;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        Intrinsics.checkNotNullParameter(className, "className");
        Intrinsics.checkNotNullParameter(service, "service");
        if (AppUtils.loggingEnabled) {
            Log.d("mylog", "mSrvConnection onServiceConnected");
        }
        IVpnService boundService;
        // An in-process binder returns its own IVpnService; otherwise, or if the returned object
        // is another type, calls go through a VpnServiceProxy that wraps the raw binder.
        IInterface localInterface = service.queryLocalInterface("net.zenlevik.mobilenow.vpnview.IVpnService");
        if (localInterface == null || !(localInterface instanceof IVpnService)) {
            VpnServiceProxy proxy = new VpnServiceProxy();
            proxy.binder = service;
            boundService = proxy;
        } else {
            boundService = (IVpnService) localInterface;
        }
        this.owner.vpnService = boundService;
        // The boolean result is ignored; a busy tunnel just leaves the service bound without
        // starting.
        this.owner.startVpn();
    }
}
