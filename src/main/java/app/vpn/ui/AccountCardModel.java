package app.vpn.ui;

import android.os.Looper;

import androidx.databinding.BaseObservable;

import app.account.AccountInfo;
import app.binding.AccountCardBinding;
import app.binding.AddAccountCardBinding;
import app.broadcast.DispatchHandler;

/**
 * This class holds the data model of an account card.
 * Callers report field changes through notifyPropertyChanged().
 */
public final class AccountCardModel extends BaseObservable {

    public final AccountPresenter   parent;

    /**
     * Defaults: empty host, username and password, port "443", form enabled and editable, not
     * connecting. connectEnabled starts true; onVpnConnecting clears it and resetUi sets it back.
     */
    public AccountCardModel(AccountPresenter presenter) {
        parent          = presenter;
        host       = "";
        username   = "";
        port       = "443";
        password   = "";
        connectEnabled  = true;
        saveLogin  = false;
        cancelEnabled      = true;
        editEnabled     = true;
        stopVisible    = false;
        connecting   = false;
        lock            = new Object();
        notified        = false;
        // Bound to the calling thread's Looper; Looper.myLooper() is null on a thread without one,
        // so construct this on a looper thread such as the main thread.
        handler         = new DispatchHandler(this, Looper.myLooper(), 11);
    }

    public AccountCardBinding cardBinding;
    public AddAccountCardBinding addCardBinding;
    public AccountInfo account;

    // ---- Data model host

    public String host;

    // ---- Data model username

    public String username;

    // ---- Data model port

    public String port;

    // ---- Data model password

    public String password;

    // ---- Data model connection flag

    public boolean connectEnabled;

    // ---- Data model flag to save login credentials

    public boolean saveLogin;

    // ---- UI enabled flag

    public boolean cancelEnabled;

    // ---- UI editable flag

    public boolean editEnabled;

    // ---- UI cancellable flag

    public boolean stopVisible;

    // ---- UI connecting flag

    public boolean connecting;

    /**
     * ConnectCallback sets notified and then calls notify() on this monitor; the waiting thread
     * must wait on this same object.
     */
    public final Object          lock;
    public boolean               notified;
    public final DispatchHandler handler;
}
