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

/**
 * Binds one account card to a AccountCardModel. Each displayed property owns one dirty bit, set in
 * u(). Bit 0x1 means the whole model changed and bit 0x800 forces the first full pass, so every
 * refresh mask below has the form 0x800 | 0x1 | property bit.
 */
public final class AccountCardBinding extends ViewDataBinding implements ClickHandler {

    public final ClickListener rowListener;
    public final ClickListener actionListener;
    public final ClickListener deleteListener;
    public final ClickListener removeListener;
    public final Button actionButton;
    public final ImageView avatarImage;
    public final TextView deleteText;
    public final TextView detailText;
    public final LinearLayout rowLayout;
    public final Button removeButton;
    public final TextView statusText;
    public final TextView subtitleText;
    public final CardView cardView;
    public long dirtyFlags;
    public final TextView titleText;
    public AccountCardModel viewModel;

    /**
     * Click ids match the ClickListeners built in the constructor: 1 rowLayout, 2 actionButton, 3
     * deleteText, 4 removeButton. Every case does nothing while no model is bound.
     */
    @Override
    public final void onClick(View view, int id) {
        switch (id) {
            case 1: {
                AccountCardModel vpnStateModel = this.viewModel;
                if (vpnStateModel == null) {
                    return;
                } else {
                    AccountPresenter parent = vpnStateModel.parent;
                    AccountInfo accountInfo = vpnStateModel.account;
                    // Asks for confirmation first. The account reaches DialogClickHandler only
                    // when the positive button is pressed; the negative button just dismisses.
                    AppAlertDialogBuilder builder = new AppAlertDialogBuilder(parent.activity);
                    builder.setMessage(2131886728);
                    builder.setPositiveButton(2131886561, new DialogClickHandler(parent, 2, accountInfo));
                    builder.setNegativeButton(2131886190, null);
                    builder.show();
                    return;
                }
            }
            case 2: {
                AccountCardModel vpnStateModel = this.viewModel;
                if (vpnStateModel == null) {
                    return;
                } else {
                    // Clears the stored session state before anything else in this case runs.
                    SessionHolder.sessionState.target = "";
                    boolean fingerLogin = TypedHolder.getInstance().getBooleanPref("IS_START_FINGER_LOGIN" + vpnStateModel.account.accountId);
                    boolean gestureLogin = TypedHolder.getInstance().getBooleanPref("IS_START_GESTURE_LOGIN" + vpnStateModel.account.accountId);
                    // The call below runs only when neither finger nor gesture login is enabled
                    // for this account and the account is not local. In that case accountId must
                    // parse as a long, or NumberFormatException is thrown.
                    if (!fingerLogin && !gestureLogin) {
                        AccountInfo accountInfo = vpnStateModel.account;
                        if (!accountInfo.savePassword) {
                            PasswordStore.instance.deletePasswords(Long.parseLong(accountInfo.accountId));
                        }
                    }
                    // Started in every case, whether or not the step above ran.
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
                    // accountId must parse as an int here, a narrower range than the long accepted
                    // by case 2. An id above Integer.MAX_VALUE throws NumberFormatException.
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
                    VpnCallbackStub vpnCallbackStub = vpnStateModel.parent.vpnListener;
                    // start the status thread only if it is needed and not already running
                    if (!(EngineSession.connectThread == null && EngineSession.stopThread == null) && (EngineSession.cancelThread == null || !EngineSession.cancelThread.isAlive())) {
                        EngineSession.cancelThread = new Thread(new VpnStatusTask(2));
                        EngineSession.cancelThread.start();
                    }
                    // Records that this start does not come from the web before the callback is
                    // flagged busy.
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
     * The view tree yields ten slots, 0 the card root through 9 removeButton. Each view's tag is
     * cleared after it is taken.
     */
    public AccountCardBinding(View view) {
        super(null, view, 1);
        Object[] bindings = ViewDataBinding.mapBindings(null, view, 10, null, null);
        this.dirtyFlags = -1;
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        this.rowLayout = (LinearLayout) bindings[1];
        this.rowLayout.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[3];
        this.subtitleText.setTag(null);
        this.detailText = (TextView) bindings[4];
        this.detailText.setTag(null);
        this.statusText = (TextView) bindings[5];
        this.statusText.setTag(null);
        this.actionButton = (Button) bindings[6];
        this.actionButton.setTag(null);
        this.deleteText = (TextView) bindings[7];
        this.deleteText.setTag(null);
        this.avatarImage = (ImageView) bindings[8];
        this.avatarImage.setTag(null);
        this.removeButton = (Button) bindings[9];
        this.removeButton.setTag(null);
        setRootTag(view);
        // The id given to each listener selects its case in onClick, so ids and cases must stay in
        // step.
        this.rowListener = new ClickListener(this, 1);
        this.actionListener = new ClickListener(this, 2);
        this.deleteListener = new ClickListener(this, 3);
        this.removeListener = new ClickListener(this, 4);
        // Leaves only 0x800 set. Every mask includes it, so the first executeBindings refreshes
        // all views and attaches the listeners.
        synchronized (this) {
            this.dirtyFlags = 2048;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        AccountCardModel vpnStateModel = this.viewModel;
        int avatarVisibility = 0;
        int rowVisibility;
        String password;
        String port;
        int actionVisibility;
        int removeVisibility;
        int editVisibility;
        boolean actionEnabled;
        String username;
        String host;
        // With no model, booleans read false and strings null. rowLayout then becomes INVISIBLE
        // (4) and keeps its space, while the other toggled views become GONE (8).
        if ((dirty & 0xfffL) != 0L) {
            // 0x803 = 0x800 | whole model 0x1 | connectEnabled bit 0x2.
            long rowDirty = dirty & 0x803L;
            if (rowDirty != 0L) {
                boolean connectEnabled = vpnStateModel != null ? vpnStateModel.connectEnabled : false;
                if (rowDirty != 0L) {
                    dirty |= connectEnabled ? 2097152L : 1048576L;
                }
                rowVisibility = connectEnabled ? 0 : 4;
            } else {
                rowVisibility = 0;
            }
            // Masks per property: host 0x805, username 0x809, port 0x811, password 0x821,
            // cancelEnabled 0x841, saveLogin 0x881, editEnabled 0x901, stopVisible 0xa01,
            // connecting 0xc01.
            password = (dirty & 0x821L) != 0L && vpnStateModel != null ? vpnStateModel.password : null;
            port = (dirty & 0x811L) != 0L && vpnStateModel != null ? vpnStateModel.port : null;
            long actionDirty = dirty & 0x841L;
            if (actionDirty != 0L) {
                boolean cancelEnabled = vpnStateModel != null ? vpnStateModel.cancelEnabled : false;
                if (actionDirty != 0L) {
                    dirty |= cancelEnabled ? 32768L : 16384L;
                }
                actionVisibility = cancelEnabled ? 0 : 8;
            } else {
                actionVisibility = 0;
            }
            long removeDirty = dirty & 0xc01L;
            if (removeDirty != 0L) {
                boolean connecting = vpnStateModel != null ? vpnStateModel.connecting : false;
                if (removeDirty != 0L) {
                    dirty |= connecting ? 524288L : 262144L;
                }
                removeVisibility = connecting ? 0 : 8;
            } else {
                removeVisibility = 0;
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
            // saveLogin decides whether actionButton is enabled; its visibility comes from
            // cancelEnabled.
            actionEnabled = (dirty & 0x881L) != 0L && vpnStateModel != null ? vpnStateModel.saveLogin : false;
            long avatarDirty = dirty & 0xa01L;
            if (avatarDirty != 0L) {
                boolean stopVisible = vpnStateModel != null ? vpnStateModel.stopVisible : false;
                if (avatarDirty != 0L) {
                    dirty |= stopVisible ? 8192L : 4096L;
                }
                // avatarVisibility starts at 0, so the avatar stays VISIBLE unless stopVisible is
                // dirty and false.
                if (!stopVisible) {
                    avatarVisibility = 8;
                }
            }
            // The username is shown after AppUtils.dropLastSegment, not as stored in the model.
            username = (dirty & 0x809L) != 0L && vpnStateModel != null ? AppUtils.dropLastSegment(vpnStateModel.username) : null;
            host = (dirty & 0x805L) != 0L && vpnStateModel != null ? vpnStateModel.host : null;
        } else {
            host = null;
            password = null;
            port = null;
            username = null;
            rowVisibility = 0;
            actionVisibility = 0;
            removeVisibility = 0;
            editVisibility = 0;
            actionEnabled = false;
            avatarVisibility = 0;
        }
        if ((dirty & 0x803L) != 0L) {
            this.rowLayout.setVisibility(rowVisibility);
        }
        // Listeners are attached only on the initial pass. They read this.viewModel at click time,
        // so binding a new model needs no reattachment.
        if ((0x800L & dirty) != 0L) {
            this.rowLayout.setOnClickListener(this.rowListener);
            this.actionButton.setOnClickListener(this.actionListener);
            this.deleteText.setOnClickListener(this.deleteListener);
            this.removeButton.setOnClickListener(this.removeListener);
        }
        if ((dirty & 0x805L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, host);
        }
        if ((dirty & 0x809L) != 0L) {
            TextViewBindingAdapter.setText(this.subtitleText, username);
        }
        if ((dirty & 0x811L) != 0L) {
            TextViewBindingAdapter.setText(this.detailText, port);
        }
        if ((dirty & 0x821L) != 0L) {
            TextViewBindingAdapter.setText(this.statusText, password);
        }
        if ((dirty & 0x841L) != 0L) {
            this.actionButton.setVisibility(actionVisibility);
        }
        if ((dirty & 0x881L) != 0L) {
            this.actionButton.setEnabled(actionEnabled);
        }
        if ((dirty & 0x901L) != 0L) {
            this.deleteText.setVisibility(editVisibility);
        }
        if ((dirty & 0xc01L) != 0L) {
            this.removeButton.setVisibility(removeVisibility);
        }
        if ((dirty & 0xa01L) != 0L) {
            this.avatarImage.setVisibility(avatarVisibility);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is set, including the initial 0x800.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    // marks the bindings that depend on the changed property as dirty
    @Override
    public final boolean onFieldChange(int localField, Object obj, int i) {
        // Property id 0 stands for the whole model and sets 0x1, which every mask in
        // executeBindings includes. Each other id sets the one bit its view reads; unknown ids
        // return false.
        AccountCardModel changed = (AccountCardModel) obj;
        switch (i) {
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
