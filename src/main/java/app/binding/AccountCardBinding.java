/*
 * Shows one account card from an AccountCardModel and turns taps on its four controls into account
 * actions. Model change notifications reach onFieldChange, which ORs one bit into dirtyFlags.
 * executeBindings later copies and clears those bits under the object lock and rewrites only the
 * views whose masks they hit. The constructor seeds the first-pass bit, so the first pass writes
 * every view and attaches the listeners that send clicks back to onClick by id. Each click reads
 * viewModel when it fires, so a card with no model ignores taps.
 */
package app.binding;

import android.content.Intent;
import app.vpn.EngineSession;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.browser.DialogClickHandler;
import net.zenlevik.mobilenow.data.PasswordStore;
import net.zenlevik.mobilenow.portal.AddNewAccount;
import net.zenlevik.mobilenow.vpnview.VpnCallbackStub;

import app.account.AccountInfo;
import callback.ClickHandler;
import callback.ClickListener;
import app.compat.TypedHolder;
import app.core.AppUtils;
import app.core2.DownloadThread;
import app.vpn.VpnStatusTask;
import app.vpn.ui.AccountPresenter;
import app.vpn.ui.AppAlertDialogBuilder;
import app.vpn.ui.SessionHolder;
import app.vpn.ui.AccountCardModel;
import net.zenlevik.mobilenow.R;

/**
 * Binds one account card to a AccountCardModel. Each displayed property owns one dirty bit, set in
 * onFieldChange(). Bit 0x1 means the whole model changed and bit 0x800 forces the first full pass, so every
 * refresh mask below has the form 0x800 | 0x1 | property bit.
 */
public final class AccountCardBinding extends ViewDataBinding implements ClickHandler {

    /**
     * Built once in the constructor with ids 1 to 4. They are attached to their views only in the
     * binding pass that sees bit 0x800, so before that pass runs these listeners are not on any
     * view.
     */
    public final ClickListener deleteRowListener;
    public final ClickListener connectListener;
    public final ClickListener editListener;
    public final ClickListener cancelListener;
    public final Button connectButton;
    public final ImageView progressImage;
    public final TextView editButton;
    public final TextView portText;
    public final LinearLayout deleteRow;
    public final Button cancelButton;
    public final TextView statusText;
    public final TextView userText;
    public final CardView cardView;
    /**
     * Every read and write happens inside synchronized (this). It holds -1 only while the
     * constructor collects views, so hasPendingBindings already reports true then; 2048 replaces
     * it before the first rebind.
     */
    public long dirtyFlags;
    public final TextView hostText;
    /**
     * onClick and executeBindings read this again on each call; neither keeps a value taken from
     * it between calls.
     */
    public AccountCardModel viewModel;

    /**
     * Click ids match the ClickListeners built in the constructor: 1 deleteRow, 2 connectButton, 3
     * editButton, 4 cancelButton. Every case does nothing while no model is bound.
     */
    @Override
    public final void onClick(View view, int id) {
        switch (id) {
            case 1: {
                // This handler only shows the confirmation dialog. The OK button's handler
                // receives the presenter, the constant 2 and this card's account, and the cancel
                // button gets a null listener.
                AccountCardModel vpnStateModel = this.viewModel;
                if (vpnStateModel == null) {
                    return;
                } else {
                    AccountPresenter parent = vpnStateModel.parent;
                    AccountInfo accountInfo = vpnStateModel.account;
                    AppAlertDialogBuilder builder = new AppAlertDialogBuilder(parent.activity);
                    builder.setMessage(R.string.delete_account_question);
                    builder.setPositiveButton(R.string.ok, new DialogClickHandler(parent, 2, accountInfo));
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                    return;
                }
            }
            case 2: {
                AccountCardModel vpnStateModel = this.viewModel;
                if (vpnStateModel == null) {
                    return;
                } else {
                    // The session target is reset on every connect tap with a model bound, before
                    // the login checks, even when the password store is left alone.
                    SessionHolder.sessionState.target = "";
                    // Both preference keys end with the account id, so each account has its own
                    // fingerprint and gesture flags.
                    boolean fingerLogin = TypedHolder.getInstance().getBooleanPref("IS_START_FINGER_LOGIN" + vpnStateModel.account.accountId);
                    boolean gestureLogin = TypedHolder.getInstance().getBooleanPref("IS_START_GESTURE_LOGIN" + vpnStateModel.account.accountId);
                    // Stored passwords are removed only when neither alternate login is on and the
                    // account does not save its password. If the id is not a decimal long,
                    // Long.parseLong throws NumberFormatException and the tap ends before the
                    // thread starts.
                    if (!fingerLogin && !gestureLogin) {
                        AccountInfo accountInfo = vpnStateModel.account;
                        if (!accountInfo.savePassword) {
                            PasswordStore.instance.deletePasswords(Long.parseLong(accountInfo.accountId));
                        }
                    }
                    // The model is handed to a new DownloadThread, and the handler returns without
                    // waiting for it.
                    new DownloadThread(4, vpnStateModel).start();
                    return;
                }
            }
            case 3: {
                AccountCardModel vpnStateModel = this.viewModel;
                if (vpnStateModel == null) {
                    return;
                } else {
                    AccountPresenter parent = vpnStateModel.parent;
                    // Integer.parseInt throws NumberFormatException for a non-int id. For example,
                    // 3000000000 would pass Long.parseLong in case 2 but fails here.
                    int userId = Integer.parseInt(vpnStateModel.account.accountId);
                    Intent intent = new Intent(parent.activity, AddNewAccount.class);
                    intent.putExtra("user_id", userId);
                    parent.activity.startActivity(intent);
                    return;
                }
            }
            case 4: {
                AccountCardModel vpnStateModel = this.viewModel;
                if (vpnStateModel == null) {
                    return;
                } else {
                    // The listener is read before the thread check and marked busy after it, so
                    // busy is set whether or not a status thread is started.
                    VpnCallbackStub vpnCallbackStub = vpnStateModel.parent.vpnListener;
                    // start the status thread only if it is needed and not already running
                    if (!(EngineSession.connectThread == null && EngineSession.stopThread == null) && (EngineSession.cancelThread == null || !EngineSession.cancelThread.isAlive())) {
                        // Trace: with connectThread set, stopThread null and an old cancelThread
                        // that has finished, the test holds and a fresh thread replaces the dead
                        // one. With connectThread and stopThread both null, nothing starts.
                        EngineSession.cancelThread = new Thread(new VpnStatusTask(2));
                        EngineSession.cancelThread.start();
                    }
                    ArrayMobileApp.putStoredString("is_start_from_web", "false");
                    vpnCallbackStub.busy = true;
                    return;
                }
            }
            default:
                return;
        }
    }

    /**
     * The view tree yields ten slots, 0 the card root through 9 cancelButton. Each view's tag is
     * cleared after it is taken.
     */
    public AccountCardBinding(View view) {
        // The third argument declares one observable local field, the bound model.
        super(null, view, 1);
        Object[] bindings = ViewDataBinding.mapBindings(null, view, 10, null, null);
        this.dirtyFlags = -1;
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        this.deleteRow = (LinearLayout) bindings[1];
        this.deleteRow.setTag(null);
        this.hostText = (TextView) bindings[2];
        this.hostText.setTag(null);
        this.userText = (TextView) bindings[3];
        this.userText.setTag(null);
        this.portText = (TextView) bindings[4];
        this.portText.setTag(null);
        this.statusText = (TextView) bindings[5];
        this.statusText.setTag(null);
        this.connectButton = (Button) bindings[6];
        this.connectButton.setTag(null);
        this.editButton = (TextView) bindings[7];
        this.editButton.setTag(null);
        this.progressImage = (ImageView) bindings[8];
        this.progressImage.setTag(null);
        this.cancelButton = (Button) bindings[9];
        this.cancelButton.setTag(null);
        setRootTag(view);
        // The listeners are created only after every view field is assigned. Only the 0x800 pass
        // of executeBindings attaches them.
        this.deleteRowListener = new ClickListener(this, 1);
        this.connectListener = new ClickListener(this, 2);
        this.editListener = new ClickListener(this, 3);
        this.cancelListener = new ClickListener(this, 4);
        synchronized (this) {
            // 0x800 alone is enough for a full first pass, because every property mask contains
            // it. requestRebind schedules executeBindings instead of running it here.
            this.dirtyFlags = 2048;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirty;
        // Copying and clearing in one locked step keeps a change that arrives mid-pass as a bit
        // for the next pass instead of losing it.
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        AccountCardModel vpnStateModel = this.viewModel;
        int progressVisibility = 0;
        int deleteVisibility;
        String password;
        String port;
        int connectVisibility;
        int cancelVisibility;
        int editVisibility;
        boolean connectButtonEnabled;
        String username;
        String host;
        // With no model, booleans read false and strings null. deleteRow then becomes INVISIBLE
        // (4) and keeps its space, while the other toggled views become GONE (8).
        if ((dirty & 0xfffL) != 0L) {
            // Example: field 62 sets 0x2, so this mask matches and connectEnabled is read again.
            // If it is false, deleteRow becomes INVISIBLE (4) and keeps its layout space.
            long deleteDirty = dirty & 0x803L;
            if (deleteDirty != 0L) {
                boolean connectEnabled = vpnStateModel != null ? vpnStateModel.connectEnabled : false;
                if (deleteDirty != 0L) {
                    dirty |= connectEnabled ? 2097152L : 1048576L;
                }
                deleteVisibility = connectEnabled ? 0 : 4;
            } else {
                // This 0 is never written, because the deleteRow write below tests the same 0x803
                // mask that failed here.
                deleteVisibility = 0;
            }
            // The model's password value is the text written to statusText, under mask 0x821
            // (field 34).
            password = (dirty & 0x821L) != 0L && vpnStateModel != null ? vpnStateModel.password : null;
            port = (dirty & 0x811L) != 0L && vpnStateModel != null ? vpnStateModel.port : null;
            // cancelEnabled, from field 40, decides connectButton visibility: true shows it (0)
            // and false removes it (8).
            long connectDirty = dirty & 0x841L;
            if (connectDirty != 0L) {
                boolean cancelEnabled = vpnStateModel != null ? vpnStateModel.cancelEnabled : false;
                if (connectDirty != 0L) {
                    dirty |= cancelEnabled ? 32768L : 16384L;
                }
                connectVisibility = cancelEnabled ? 0 : 8;
            } else {
                connectVisibility = 0;
            }
            // cancelButton shows only while connecting is true (field 8, bit 0x400). In the same
            // way, editEnabled (field 22) drives editButton and stopVisible (field 57) drives
            // progressImage.
            long cancelDirty = dirty & 0xc01L;
            if (cancelDirty != 0L) {
                boolean connecting = vpnStateModel != null ? vpnStateModel.connecting : false;
                if (cancelDirty != 0L) {
                    dirty |= connecting ? 524288L : 262144L;
                }
                cancelVisibility = connecting ? 0 : 8;
            } else {
                cancelVisibility = 0;
            }
            long editDirty = dirty & 0x901L;
            if (editDirty != 0L) {
                boolean editEnabled = vpnStateModel != null ? vpnStateModel.editEnabled : false;
                if (editDirty != 0L) {
                    dirty |= editEnabled ? 131072L : 65536L;
                }
                editVisibility = editEnabled ? 0 : 8;
            } else {
                editVisibility = 0;
            }
            // saveLogin decides whether connectButton is enabled; its visibility comes from
            // cancelEnabled.
            connectButtonEnabled = (dirty & 0x881L) != 0L && vpnStateModel != null ? vpnStateModel.saveLogin : false;
            long progressDirty = dirty & 0xa01L;
            if (progressDirty != 0L) {
                boolean stopVisible = vpnStateModel != null ? vpnStateModel.stopVisible : false;
                if (progressDirty != 0L) {
                    dirty |= stopVisible ? 8192L : 4096L;
                }
                // progressVisibility starts at 0, so the progress image stays VISIBLE unless stopVisible is
                // dirty and false.
                if (!stopVisible) {
                    progressVisibility = 8;
                }
            }
            // The user line gets username after AppUtils.dropLastSegment, while host is written
            // exactly as the model holds it.
            username = (dirty & 0x809L) != 0L && vpnStateModel != null ? AppUtils.dropLastSegment(vpnStateModel.username) : null;
            host = (dirty & 0x805L) != 0L && vpnStateModel != null ? vpnStateModel.host : null;
        } else {
            // Reached only when no bit in 0xfff is set. Each mask below contains 0x800 and so
            // fails too, which means these defaults only satisfy definite assignment and never
            // reach a view.
            host = null;
            password = null;
            port = null;
            username = null;
            deleteVisibility = 0;
            connectVisibility = 0;
            cancelVisibility = 0;
            editVisibility = 0;
            connectButtonEnabled = false;
            progressVisibility = 0;
        }
        // Each write is gated by the mask its value was computed under. A pass caused by one
        // property touches only that property's views, while bit 0x1 alone refreshes all of them.
        if ((dirty & 0x803L) != 0L) {
            this.deleteRow.setVisibility(deleteVisibility);
        }
        // Listeners are attached only in a pass carrying the seed bit; later passes leave them as
        // they are.
        if ((0x800L & dirty) != 0L) {
            this.deleteRow.setOnClickListener(this.deleteRowListener);
            this.connectButton.setOnClickListener(this.connectListener);
            this.editButton.setOnClickListener(this.editListener);
            this.cancelButton.setOnClickListener(this.cancelListener);
        }
        if ((dirty & 0x805L) != 0L) {
            TextViewBindingAdapter.setText(this.hostText, host);
        }
        if ((dirty & 0x809L) != 0L) {
            TextViewBindingAdapter.setText(this.userText, username);
        }
        if ((dirty & 0x811L) != 0L) {
            TextViewBindingAdapter.setText(this.portText, port);
        }
        if ((dirty & 0x821L) != 0L) {
            TextViewBindingAdapter.setText(this.statusText, password);
        }
        if ((dirty & 0x841L) != 0L) {
            this.connectButton.setVisibility(connectVisibility);
        }
        if ((dirty & 0x881L) != 0L) {
            this.connectButton.setEnabled(connectButtonEnabled);
        }
        if ((dirty & 0x901L) != 0L) {
            this.editButton.setVisibility(editVisibility);
        }
        if ((dirty & 0xc01L) != 0L) {
            this.cancelButton.setVisibility(cancelVisibility);
        }
        if ((dirty & 0xa01L) != 0L) {
            this.progressImage.setVisibility(progressVisibility);
        }
    }

    /**
     * Reports pending work while any bit is set, including the -1 held during construction.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    // marks the bindings that depend on the changed property as dirty
    @Override
    public final boolean onFieldChange(int localField, Object obj, int fieldId) {
        // Field 0 sets 0x1, 62 sets 0x2, 72 sets 0x4, 28 sets 0x8, 55 sets 0x10, 34 sets 0x20, 40
        // sets 0x40, 39 sets 0x80, 22 sets 0x100, 57 sets 0x200 and 8 sets 0x400. Returning true
        // makes ViewDataBinding request a rebind; any other id returns false and leaves the flags
        // alone. A non-null obj that is not an AccountCardModel makes the cast throw
        // ClassCastException.
        AccountCardModel changed = (AccountCardModel) obj;
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 1;
                }
                return true;
            case 8:
                synchronized (this) {
                    this.dirtyFlags |= 1024;
                }
                return true;
            case 22:
                synchronized (this) {
                    this.dirtyFlags |= 256;
                }
                return true;
            case 28:
                synchronized (this) {
                    this.dirtyFlags |= 8;
                }
                return true;
            case 34:
                synchronized (this) {
                    this.dirtyFlags |= 32;
                }
                return true;
            case 39:
                synchronized (this) {
                    this.dirtyFlags |= 128;
                }
                return true;
            case 40:
                synchronized (this) {
                    this.dirtyFlags |= 64;
                }
                return true;
            case 55:
                synchronized (this) {
                    this.dirtyFlags |= 16;
                }
                return true;
            case 57:
                synchronized (this) {
                    this.dirtyFlags |= 512;
                }
                return true;
            case 62:
                synchronized (this) {
                    this.dirtyFlags |= 2;
                }
                return true;
            case 72:
                synchronized (this) {
                    this.dirtyFlags |= 4;
                }
                return true;
            default:
                return false;
        }
    }
}
