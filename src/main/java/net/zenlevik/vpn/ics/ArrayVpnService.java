package net.zenlevik.vpn.ics;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import app.vpn.EngineSession;
import android.util.Log;

import java.io.IOException;

import app.applist.AppListState;
import app.compat.TypedHolder;
import app.core.AppUtils;
import app.net.VpnTunnelConfigurator;
import app.vpn.VpnState;
import app.vpn.VpnStatusTask;
import app.vpn.ipc.IVpnService;

/**
 * The app's VpnService (the L3 tunnel). VpnState.connectVpn(true) binds it; VpnController then calls connect through
 * IVpnService, which starts the engine's tunnel session with the session cookie. The engine asks for the tun with
 * onVpnConfigRequest: one "Label:value" line per setting, built here with the VpnTunnelConfigurator helpers.
 */
public final class ArrayVpnService extends VpnService {
    public static ArrayVpnService instance;

    public ParcelFileDescriptor tun;
    public VpnTunnelConfigurator configurator;

    private final LocalBinder binder = new LocalBinder();

    public final class LocalBinder extends Binder implements IVpnService {
        LocalBinder() {
            attachInterface(this, "net.zenlevik.mobilenow.vpnview.IVpnService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** portal, port, session cookie, certificate path and password (VpnController.handleActivityResult). */
        @Override
        public int connect(String portal, int port, String session, String certPath, String certPass) {
            EngineSession.startSession(portal, port, "", "", session, certPath, certPass, false, Integer.MAX_VALUE, VpnState.getSdkData().serverType, 98322, false);
            return 0;
        }

        @Override
        public int configure(String key, String value) {
            return 0;
        }

        /** The values are the engine's socket descriptors (NativeLib.getSocketsProtect). */
        @Override
        public void setAllowedUids(int[] allowedUids) {
            if (allowedUids != null) {
                for (int fd : allowedUids) {
                    protect(fd);
                }
            }
        }

        @Override
        public void stop() {
            closeTun();
        }

        /** The tun's IPv4 address. */
        @Override
        public String getStatus() {
            VpnTunnelConfigurator c = configurator;
            Object address = c != null && c.tunAddress != null ? ((app.background.IpAddress) c.tunAddress).address : null;
            return address != null ? (String) address : "";
        }

        /** True while all traffic is routed into the tunnel (0.0.0.0 among the routes). */
        @Override
        public boolean isRunning() {
            VpnTunnelConfigurator c = configurator;
            return c != null && c.active;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        closeTun();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && "android.net.VpnService".equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return this.binder;
    }

    /** The user took the VPN away in the system settings: a user disconnect. */
    @Override
    public void onRevoke() {
        AppListState.getInstance().gatewayMode = 3;
        EngineSession.stoppedByUser = 1;
        (EngineSession.stopThread = new Thread(new VpnStatusTask(1))).start();
        super.onRevoke();
    }

    public synchronized void closeTun() {
        if (this.tun != null) {
            try {
                this.tun.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.tun = null;
        }
    }

    /** Builds the tun from the engine's configuration lines; returns its descriptor, or -1. */
    public synchronized int establishTunnel(String request) {
        VpnTunnelConfigurator c = new VpnTunnelConfigurator();
        c.service = this;
        c.primary = new TypedHolder(0);
        c.secondary = new TypedHolder(0);
        // A route list handed over by another app (IntentHandlerActivity) replaces the gateway routes.
        c.data = vpn.sdk.VpnState.route;
        Builder builder = new Builder();
        builder.setMtu(1400);
        builder.setSession("MotionPro");
        for (String line : request.split("\n")) {
            line = line.trim();
            if (line.startsWith("IPv4Address:")) {
                c.addIpv4Address(builder, line);
            } else if (line.startsWith("IPv6Addresses:")) {
                c.addIpv6Address(builder, line);
            } else if (line.startsWith("IPv6ExcludeRoutes:")) {
                c.addIpv6ExcludeRoutes(line);
            } else if (line.startsWith("IPv6AllRoutes:")) {
                c.addIpv6Routes(builder, line);
            } else if (line.startsWith("IPv6DnsServers:")) {
                c.addIpv6DnsServers(builder, line);
            } else if (line.startsWith("AllRoutes:")) {
                c.addIpv4Routes(line);
            } else if (line.startsWith("ExcludeRoute:")) {
                c.addExcludeRoutes(line);
            } else if (line.startsWith("DnsServers:")) {
                c.addVpnDnsServers(builder, line);
            } else if (line.startsWith("ProtectSocket:")) {
                c.protectSockets(line);
            } else if (line.startsWith("SearchDomains:")) {
                VpnTunnelConfigurator.addSearchDomains(builder, line);
            }
        }
        c.addInterfaceRoutes();
        c.addServerRoutes(builder);
        this.configurator = c;
        closeTun();
        try {
            this.tun = builder.establish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AppUtils.loggingEnabled) {
            Log.d("mylog", "establish: " + this.tun);
        }
        return this.tun != null ? this.tun.getFd() : -1;
    }

    /** NativeCallback.onVpnConfigRequest: -1 when no tunnel service runs (the session then works without a tun). */
    public static int configure(String request) {
        ArrayVpnService service = instance;
        return service != null ? service.establishTunnel(request) : -1;
    }

    public static boolean protectSocket(int fd) {
        ArrayVpnService service = instance;
        return service != null && service.protect(fd);
    }
}
