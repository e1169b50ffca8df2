package app.vpn.ui;

import androidx.databinding.a_2;

import sdk.VpnSdk;

public final class AccessModeViewModel extends a_2 {

    public String text;

    public boolean enabled;

    public String accessMode;

    public final VpnFragment owner;

    public AccessModeViewModel(VpnFragment owner) {
        super();
        this.owner   = owner;
        this.text    = "";
        this.enabled = false;
        this.accessMode = VpnSdk.vpnSdkData.accessConfig.modes[0];

    }
}
