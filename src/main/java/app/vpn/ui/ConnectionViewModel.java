/*
 * Observable state for the VPN connection card of a VpnFragment. The fragment writes most fields
 * directly and calls notifyPropertyChanged itself; only title has a setter that notifies.
 */
package app.vpn.ui;

import androidx.databinding.BaseObservable;

import app.binding.BaseSwitchBinding;

public final class ConnectionViewModel extends BaseObservable {

    /**
     * Stays null until VpnFragment.onCreateView inflates the layout, so any fragment code that
     * touches the switch or icon must run after that.
     */
    public BaseSwitchBinding binding;

    public String title;

    public String subtitle;

    public boolean switchEnabled;

    public boolean loading;

    public boolean connected;

    public boolean busy;

    public boolean checked;

    public final VpnFragment vpnFragment;        // 宿主 fragment

    /*────────────────────────────────
     * 构造函数
     *────────────────────────────────*/
    public ConnectionViewModel(VpnFragment fragment) {
        super();

        vpnFragment      = fragment;

        title            = "";
        subtitle         = "";
        checked          = false;
        switchEnabled    = true;
        loading          = false;
        connected        = false;
        busy             = false;
    }

    /*────────────────────────────────
     * 业务方法
     *────────────────────────────────*/
    public final void setTitle(String title) {
        this.title = title;
        // The field id must match the one the generated binding watches, or views bound to the
        // title keep the old text.
        notifyPropertyChanged(69);
    }
}
