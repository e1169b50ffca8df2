/*
 * Observable state for an access-mode control owned by a VpnFragment. It starts with empty text,
 * disabled, and the first shared access-mode name selected.
 */
package app.vpn.ui;

import androidx.databinding.BaseObservable;

import app.vpn.VpnState;

public final class AccessModeViewModel extends BaseObservable {

    public String text;

    public boolean enabled;

    public String accessMode;

    public final VpnFragment owner;

    public AccessModeViewModel(VpnFragment owner) {
        super();
        this.owner   = owner;
        this.text    = "";
        this.enabled = false;
        // accessModeNames must hold at least one entry, or this index throws.
        this.accessMode = VpnState.vpnSdkData.accessModeData.accessModeNames[0];

    }
}
