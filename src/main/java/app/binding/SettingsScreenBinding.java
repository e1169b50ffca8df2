package app.binding;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import app.applist.AppListState;
import app.applist.WorkerTask;
import auth.AuthType;
import app.core.AppUtils;
import callback.ClickHandler;
import callback.ClickListener;
import callback.SwitchCheckHandler;
import toggle.SwitchCheckCallback;
import app.vpn.ui.AppConfig;
import app.vpn.ui.ConnectFragment;
import app.vpn.ui.LoginSwitchHandler;
import net.zenlevik.mobilenow.browser.DialogCancelListener;
import net.zenlevik.mobilenow.browser.DialogChoiceListener;
import net.zenlevik.mobilenow.portal.ChangePasswordActivity;
import net.zenlevik.mobilenow.portal.MainActivity;
import net.zenlevik.mobilenow.portal.ShSwitchView;

public final class SettingsScreenBinding extends BaseSwitchPairBinding implements ClickHandler, SwitchCheckHandler {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The key maps to slot 13, which the constructor reads as container, the one view here
        // whose tag is not cleared.
        sViewsWithIds.put(2131296379, 13);
    }
    public final LinearLayout accountsContainer;
    public final TextView hostText;
    public final View divider;
    public final TextView statusText;
    public final ClickListener firstClickListener;
    public final ClickListener secondClickListener;
    public final ClickListener thirdClickListener;
    public final SwitchCheckCallback firstCheckedListener;
    public final SwitchCheckCallback secondCheckedListener;
    public final ClickListener fourthClickListener;
    public final ClickListener fifthClickListener;
    public final RelativeLayout rowOne;
    public final RelativeLayout rowTwo;
    public final RelativeLayout rowThree;
    public final LinearLayout rowFour;
    public final ScrollView scrollView;
    public long dirtyFlags = 0xffffffffffffffffL;
    public SettingsScreenBinding(View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 14, null, sViewsWithIds));
    }

    private SettingsScreenBinding(View root, Object[] bindings) {
        super(root, (ListView) bindings[12], (LinearLayout) bindings[13], (ShSwitchView) bindings[9], (ShSwitchView) bindings[10]);

        this.itemList.setTag(null);
        LinearLayout mStatus = (LinearLayout) bindings[0];
        mStatus.setTag(null);
        this.scrollView = (ScrollView) bindings[1];
        this.scrollView.setTag(null);
        this.accountsContainer = (LinearLayout) bindings[11];
        this.accountsContainer.setTag(null);

        this.hostText = (TextView) bindings[2];
        this.hostText.setTag(null);
        this.divider = (View) bindings[3];
        this.divider.setTag(null);
        this.rowOne = (RelativeLayout) bindings[4];
        this.rowOne.setTag(null);
        this.rowTwo = (RelativeLayout) bindings[5];
        this.rowTwo.setTag(null);
        this.rowThree = (RelativeLayout) bindings[6];
        this.rowThree.setTag(null);
        this.rowFour = (LinearLayout) bindings[7];
        this.rowFour.setTag(null);
        this.statusText = (TextView) bindings[8];
        this.statusText.setTag(null);
        this.firstSwitch.setTag(null);
        this.secondSwitch.setTag(null);
        setRootTag(root);


        // Listener ids follow the views they are attached to in the binding pass: 1 rowOne, 2
        // rowTwo, 3 rowThree, 4 rowFour and 7 accountsContainer. Ids 5 and 6 belong to the two
        // switches.
        this.firstClickListener = new ClickListener(this, 3);

        this.secondClickListener = new ClickListener(this, 1);

        this.thirdClickListener = new ClickListener(this, 7);

        this.firstCheckedListener = new SwitchCheckCallback(this, 5);
        this.secondCheckedListener = new SwitchCheckCallback(this, 6);

        this.fourthClickListener = new ClickListener(this, 2);

        this.fifthClickListener = new ClickListener(this, 4);
        synchronized (this) {
            // 0x20 is in every mask, so the first pass wires all listeners once and computes every
            // view.
            this.dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public final void onSwitchChanged(int which, ShSwitchView view, boolean newState){
        // Both switches go to the same handler; the view passed in tells them apart.
        switch (which){
            case 5: {
                LoginSwitchHandler v = viewModel;
                if(v != null){
                    v.onSwitchToggled(view, newState);
                }
                break;
            }
            case 6: {
                LoginSwitchHandler v = viewModel;
                if(v != null){
                    v.onSwitchToggled(view, newState);
                }
                break;
            }
        }
    }
    @Override
    public final void onClick(View view, int which){
        switch (which){
            case 1:
                // v is declared here but scoped to the whole switch, so each later case assigns it
                // before reading.
                LoginSwitchHandler v = viewModel;
                if(v != null){
                    ConnectFragment f = v.owner;
                    boolean running = AppConfig.getInstance().localDbPasswordChange;
                    boolean stopped = AppConfig.getInstance().ldapPasswordChange;
                    // The profile list is built on first use and kept on the fragment.
                    if(f.profiles == null)
                        f.profiles = ChangePasswordActivity.buildPasswordList();
                    HashMap<String, AuthType> map = new HashMap<>();
                    ArrayList<String> hosts = new ArrayList<>();
                    ArrayList<String> items = new ArrayList<>();
                    // hosts and items grow together, so a dialog index picks the matching host.
                    // map is keyed by host, so a repeated host keeps the last type.
                    for (int i = 0; i < f.profiles.size(); i++) {
                        AuthType type = f.profiles.get(i).type;
                        // Only three auth types pass. Among them, ordinal 1 is offered only when
                        // localDbPasswordChange is set, ordinal 0 only when ldapPasswordChange is
                        // set, and ordinal 9 always.
                        if (type == null || !(type == AuthType.AUTH_LOCALDB || type == AuthType.AUTH_LDAP || type == AuthType.AUTH_SMX))
                            continue;
                        // branches on the declaration position of the auth type
                        switch (type.ordinal()) {
                            case 1:
                                if (running) {
                                    hosts.add(f.profiles.get(i).pair.name);
                                    items.add(f.profiles.get(i).pair.name + " (" + f.profiles.get(i).label + ")");
                                    map.put(f.profiles.get(i).pair.name, f.profiles.get(i).type);
                                }
                                break;
                            case 0:
                                if (stopped) {
                                    hosts.add(f.profiles.get(i).pair.name);
                                    items.add(f.profiles.get(i).pair.name + " (" + f.profiles.get(i).label + ")");
                                    map.put(f.profiles.get(i).pair.name, f.profiles.get(i).type);
                                }
                                break;
                            case 9:
                                hosts.add(f.profiles.get(i).pair.name);
                                items.add(f.profiles.get(i).pair.name + " (" + f.profiles.get(i).label + ")");
                                map.put(f.profiles.get(i).pair.name, f.profiles.get(i).type);
                                break;
                            default:
                                break;
                        }
                    }
                    String choice[] = new String[items.size()];
                    items.toArray(choice);
                    // With no matching profile no dialog is shown, and the click does nothing.
                    if (choice.length > 0) {
                        AlertDialog.Builder b = new AlertDialog.Builder(f.activity);
                        b.setTitle(2131886153);
                        b.setItems(choice, new DialogChoiceListener(f, hosts, map, 3));
                        b.setNegativeButton(f.activity.getString(android.R.string.cancel), new DialogCancelListener(3));
                        Dialog dialog = b.create();
                        // Outside touches are ignored, so the dialog ends only through a choice or
                        // the cancel button.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
                break;
            case 2:
                v = viewModel;
                if(v != null){
                    ConnectFragment f = v.owner;
                    // Notifies field 5, which u maps to 0x2, so the 0x23 branch shows itemList and
                    // hides scrollView; the fragment's list then gets its adapter.
                    f.applySwitchState(true);
                    v.gestureEnabled = true;
                    v.notifyPropertyChanged(5);
                    f.binding.itemList.setAdapter(f.adapter);
                }
                break;
            case 3:
                // The model only gates this action; nothing is read from it.
                if(viewModel != null) {
                    AppListState target = AppListState.getInstance();
                    new WorkerTask(0, target).execute();
                }
                break;
            case 4:
                v = viewModel;
                if(v != null){
                    ConnectFragment f = v.owner;
                    ClipboardManager manager = (ClipboardManager)f.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies AppUtils.hostAddress under the label "Device ID" and confirms it with
                    // a long toast.
                    ClipData data = ClipData.newPlainText("Device ID", AppUtils.hostAddress);
                    manager.setPrimaryClip(data);
                    Context context = f.activity;
                    Toast.makeText(context, context.getString(2131886277),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 7:
                v = viewModel;
                if(v != null){
                    MainActivity a = (MainActivity) v.owner.activity;
                    a.showExitDialog(v.owner.activity);
                }
                break;
        }
    }
    @Override
    public final void executeBindings() {
        String subtitle = null;
        int listenerFingerEnabled = 0;
        int listenerView = 0;
        int listenerSwitchView = 0;
        long dirtyFlags;

        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }


        // With no model, gestureEnabled and fingerEnabled read false: itemList, divider and rowOne
        // are hidden, scrollView is shown, and both texts get null.
        LoginSwitchHandler viewModel = this.viewModel;
        String showSegment = null;

        if ((0x3fL & dirtyFlags) != 0) {

            boolean busy = false;
            // Field 5 arrives as 0x2; gestureEnabled swaps itemList and scrollView.
            if ((0x23L & dirtyFlags) != 0) {
                if (viewModel != null) {
                    busy = viewModel.gestureEnabled;
                }
                if ((0x23L & dirtyFlags) != 0) {
                    dirtyFlags |= (busy ? 0x880L : 0x440L);
                }
                listenerFingerEnabled = (busy ? View.VISIBLE : View.GONE);
                listenerView = (busy ? View.GONE : View.VISIBLE);
            }

            // Field 18 arrives as 0x10 and fills statusText.
            if ((0x31L & dirtyFlags) != 0) {

                if (viewModel != null) {
                    subtitle = viewModel.subtitle;
                }
            }

            // Field 11 arrives as 0x8. fingerEnabled shows divider and rowOne, so the host dialog
            // behind rowOne (id 1) can only be reached while it is set.
            if ((0x29L & dirtyFlags) != 0) {
                boolean fingerEnabled = false;
                if (viewModel != null) {
                    fingerEnabled = viewModel.fingerEnabled;
                }
                if ((0x29L & dirtyFlags) != 0) {
                    dirtyFlags |= (fingerEnabled ? 0x200L : 0x100L);
                }
                listenerSwitchView = (fingerEnabled ? View.VISIBLE : View.GONE);
            }

            // Field 15 arrives as 0x4 and fills hostText from title.
            if ((0x25L & dirtyFlags) != 0) {
                if (viewModel != null) {
                    showSegment = viewModel.title;
                }
            }
        }
        if ((0x23L & dirtyFlags) != 0) {
            this.itemList.setVisibility(listenerFingerEnabled);
        }
        if ((0x23L & dirtyFlags) != 0) {
            this.scrollView.setVisibility(listenerView);
        }

        if ((0x20L & dirtyFlags) != 0) {
            this.accountsContainer.setOnClickListener(this.thirdClickListener);
            this.rowOne.setOnClickListener(this.secondClickListener);
            this.rowTwo.setOnClickListener(this.fourthClickListener);
            this.rowThree.setOnClickListener(this.firstClickListener);
            this.rowFour.setOnClickListener(this.fifthClickListener);
            this.firstSwitch.setOnCheckedChangeListener(this.firstCheckedListener);
            this.secondSwitch.setOnCheckedChangeListener(this.secondCheckedListener);
        }

        if ((0x25L & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.hostText, showSegment);
        }

        if ((0x29L & dirtyFlags) != 0) {
            this.divider.setVisibility(listenerSwitchView);
            this.rowOne.setVisibility(listenerSwitchView);
        }

        if ((0x31L & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.statusText, subtitle);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localField, Object object, int localFieldId) {
        LoginSwitchHandler viewModel = (LoginSwitchHandler) object;
        if (localFieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (localFieldId == 5) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        } else if (localFieldId == 15) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (localFieldId == 11) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        } else if (localFieldId == 18) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
}
