package net.zenlevik.mobilenow.browser;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import app.vpn.EngineSession;
import app.vpn.ui.StatusFragment;
import net.zenlevik.mobilenow.portal.MainActivity;
import net.zenlevik.mobilenow.vpnview.VpnCallbackStub;
import vpn.sdk.VpnState;

/**
 * VPN state listener of the connected screens, built as (owner, activity, kind). Kind 1 serves
 * MainActivity: when the session ends or fails it goes back to the portal list. Kind 2 serves
 * StatusFragment: its figures follow the state, and the uptime timer runs while connected.
 */
public final class ConnectivityListener extends VpnCallbackStub {
    public final Object owner;
    public final int kind;

    public ConnectivityListener(Object owner, Activity activity, int kind) {
        super(activity);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onVpnConnectFailed(int error) {
        super.onVpnConnectFailed(error);
        switch (this.kind) {
            case 1:
                // The error text goes in a toast, which outlives this screen.
                String[] message = VpnState.getErrorMessage(error);
                if (!TextUtils.isEmpty(message[1])) {
                    Toast.makeText(this.activity, message[1], Toast.LENGTH_SHORT).show();
                }
                ((MainActivity) this.owner).returnToPortalList();
                return;
            default:
                ((StatusFragment) this.owner).clearData();
                return;
        }
    }

    @Override
    public final void onVpnConnected() {
        super.onVpnConnected();
        switch (this.kind) {
            case 1:
                return;
            default:
                StatusFragment statusFragment = (StatusFragment) this.owner;
                statusFragment.updateStatus(0);
                statusFragment.startTimer();
                return;
        }
    }

    @Override
    public final void onVpnDisconnecting() {
        if (this.kind != 1) {
            ((StatusFragment) this.owner).updateStatus(0);
        }
    }

    @Override
    public final void onVpnDisconnected(int reason) {
        switch (this.kind) {
            case 1:
                // A stop with EngineSession.stoppedByUser = 1 (VPN switch off, access-mode change, revoke) keeps this screen, its card off.
                if (EngineSession.stoppedByUser != 1) {
                    ((MainActivity) this.owner).returnToPortalList();
                }
                return;
            default:
                ((StatusFragment) this.owner).clearData();
                return;
        }
    }

    @Override
    public final void onVpnReconnecting() {
        if (this.kind != 1) {
            ((StatusFragment) this.owner).updateStatus(0);
        }
    }
}
