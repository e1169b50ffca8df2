package app.vpn.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's broadcast receiver, built as (kind, target). Kind 2 serves
 * VpnFragment's local broadcasts: a VPN status change goes to the card, a download or install
 * change redraws the app list.
 */
public final class VpnStatusReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public VpnStatusReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            default:
                VpnFragment vpnFragment = (VpnFragment) this.target;
                if ("ACTION_VPN_STATUS".equals(intent.getAction())) {
                    vpnFragment.onVpnStatusChanged(intent.getIntExtra("VOD_MSG", 0), intent.getIntExtra("VOD_ERROR", 0));
                } else if (vpnFragment.appListAdapter != null) {
                    // AppListAdapter.getView reads each row's download and install state anew.
                    vpnFragment.appListAdapter.notifyDataSetChanged();
                }
                return;
        }
    }
}
