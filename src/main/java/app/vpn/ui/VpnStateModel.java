package app.vpn.ui;

import android.os.Looper;

import androidx.databinding.BaseObservable;

import account.AccountInfo;
import app.binding.AccountCardBinding;
import app.binding.AddAccountCardBinding;
import app.broadcast.DispatchHandler;

/**
 * This class holds the data model of an account card.
 * Callers report field changes through notifyPropertyChanged().
 */
public final class VpnStateModel extends BaseObservable {

    public final AccountPresenter   parent;

    /**
     * Defaults: empty host, username and password, port "443", form enabled and editable, not
     * connecting. data_connected starts true; onVpnConnecting clears it and resetUi sets it back.
     */
    public VpnStateModel(AccountPresenter daasPortal) {
        parent          = daasPortal;
        data_host       = "";
        data_username   = "";
        data_port       = "443";
        data_password   = "";
        data_connected  = true;
        data_saveLogin  = false;
        ui_enabled      = true;
        ui_editable     = true;
        ui_cancelled    = false;
        ui_connecting   = false;
        lock            = new Object();
        notified        = false;
        // Bound to the calling thread's Looper; Looper.myLooper() is null on a thread without one,
        // so construct this on a looper thread such as the main thread.
        handler         = new DispatchHandler(this, Looper.myLooper(), 11);
    }

    public AccountCardBinding session;
    public AddAccountCardBinding dataSource;
    public AccountInfo account_info;

    // ---- Data model host

    public String data_host;

    // ---- Data model username

    public String data_username;

    // ---- Data model port

    public String data_port;

    // ---- Data model password

    public String data_password;

    // ---- Data model connection flag

    public boolean data_connected;

    // ---- Data model flag to save login credentials

    public boolean data_saveLogin;

    // ---- UI enabled flag

    public boolean ui_enabled;

    // ---- UI editable flag

    public boolean ui_editable;

    // ---- UI cancellable flag

    public boolean ui_cancelled;

    // ---- UI connecting flag

    public boolean ui_connecting;

    /**
     * ConnectCallback sets notified and then calls notify() on this monitor; the waiting thread
     * must wait on this same object.
     */
    public final Object          lock;
    public boolean               notified;
    public final DispatchHandler handler;
}
