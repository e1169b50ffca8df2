/*
 * Binds the settings screen to a LoginSwitchHandler model. It covers the host and device-id texts,
 * an audio-mode list that trades places with the scroll view, rows for password change, audio
 * mode, app-list refresh, device id and logout, and two switches. Model notifications arrive
 * through onFieldChange as field ids and become dirty bits. executeBindings later turns each group
 * of bits into text or visibility updates, and its first pass also attaches the listeners built in
 * the constructor. Taps and switch changes come back through onClick and onSwitchChanged, keyed by
 * listener id, and most reach the owning SettingsFragment through the model's owner field.
 */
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
import app.vpn.ui.SettingsFragment;
import app.vpn.ui.LoginSwitchHandler;
import net.zenlevik.mobilenow.browser.DialogCancelListener;
import net.zenlevik.mobilenow.browser.DialogChoiceListener;
import net.zenlevik.mobilenow.portal.ChangePasswordActivity;
import net.zenlevik.mobilenow.portal.MainActivity;
import net.zenlevik.mobilenow.portal.ShSwitchView;
import net.zenlevik.mobilenow.R;

public final class SettingsScreenBinding extends BaseSwitchPairBinding implements ClickHandler, SwitchCheckHandler {

    /**
     * Maps the quick-login layout's resource id to slot 13, so mapBindings puts that view into
     * bindings[13], the last of the 14 slots requested below.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.quick_login_layout, 13);
    }
    public final LinearLayout logoutRow;
    public final TextView hostText;
    public final View divider;
    public final TextView deviceIdText;
    public final ClickListener refreshAppsListener;
    public final ClickListener changePasswordListener;
    public final ClickListener logoutListener;
    public final SwitchCheckCallback fingerSwitchListener;
    public final SwitchCheckCallback gestureSwitchListener;
    public final ClickListener audioModeListener;
    public final ClickListener deviceIdListener;
    public final RelativeLayout changePasswordRow;
    public final RelativeLayout audioModeRow;
    public final RelativeLayout refreshAppsRow;
    public final LinearLayout deviceIdRow;
    public final ScrollView scrollView;
    public long dirtyFlags = 0xffffffffffffffffL;
    public SettingsScreenBinding(View root) {
        this(root, ViewDataBinding.mapBindings(null, root, 14, null, sViewsWithIds));
    }

    /**
     * Slots 12, 13, 9 and 10 go to the base class as the audio list, the quick-login layout, the
     * finger switch and the gesture switch. Every other slot is cast here, so a layout whose views
     * differ in type at these positions fails with ClassCastException during construction.
     */
    private SettingsScreenBinding(View root, Object[] bindings) {
        super(root, (ListView) bindings[12], (LinearLayout) bindings[13], (ShSwitchView) bindings[9], (ShSwitchView) bindings[10]);

        // The bound views have their tags cleared; the root then gets the binding's own tag
        // through setRootTag.
        this.audioModeList.setTag(null);
        LinearLayout rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        this.scrollView = (ScrollView) bindings[1];
        this.scrollView.setTag(null);
        this.logoutRow = (LinearLayout) bindings[11];
        this.logoutRow.setTag(null);

        this.hostText = (TextView) bindings[2];
        this.hostText.setTag(null);
        this.divider = (View) bindings[3];
        this.divider.setTag(null);
        this.changePasswordRow = (RelativeLayout) bindings[4];
        this.changePasswordRow.setTag(null);
        this.audioModeRow = (RelativeLayout) bindings[5];
        this.audioModeRow.setTag(null);
        this.refreshAppsRow = (RelativeLayout) bindings[6];
        this.refreshAppsRow.setTag(null);
        this.deviceIdRow = (LinearLayout) bindings[7];
        this.deviceIdRow.setTag(null);
        this.deviceIdText = (TextView) bindings[8];
        this.deviceIdText.setTag(null);
        this.fingerSwitch.setTag(null);
        this.gestureSwitch.setTag(null);
        setRootTag(root);


        // Listener ids follow the views they are attached to in the binding pass: 1 changePasswordRow, 2
        // audioModeRow, 3 refreshAppsRow, 4 deviceIdRow and 7 logoutRow. Ids 5 and 6 belong to the two
        // switches.
        this.refreshAppsListener = new ClickListener(this, 3);

        this.changePasswordListener = new ClickListener(this, 1);

        this.logoutListener = new ClickListener(this, 7);

        this.fingerSwitchListener = new SwitchCheckCallback(this, 5);
        this.gestureSwitchListener = new SwitchCheckCallback(this, 6);

        this.audioModeListener = new ClickListener(this, 2);

        this.deviceIdListener = new ClickListener(this, 4);
        // 0x20 is part of every mask in executeBindings, so the first pass computes every text and
        // visibility and attaches every listener.
        synchronized (this) {
            this.dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    /**
     * Ids 5 and 6 forward in the same way; only the view argument differs between the two
     * switches. Without a model the change is dropped.
     */
    @Override
    public final void onSwitchChanged(int which, ShSwitchView view, boolean newState){
        switch (which){
            case 5: {
                LoginSwitchHandler settingsModel = viewModel;
                if(settingsModel != null){
                    settingsModel.onSwitchToggled(view, newState);
                }
                break;
            }
            case 6: {
                LoginSwitchHandler settingsModel = viewModel;
                if(settingsModel != null){
                    settingsModel.onSwitchToggled(view, newState);
                }
                break;
            }
        }
    }
    @Override
    public final void onClick(View view, int which){
        switch (which){
            case 1:
                // settingsModel is declared here but scoped to the whole switch, so each later case assigns it
                // before reading.
                LoginSwitchHandler settingsModel = viewModel;
                // Nothing happens without a model.
                if(settingsModel != null){
                    SettingsFragment page = settingsModel.owner;
                    // Both permission flags are read once per tap. A null page.profiles is filled
                    // from ChangePasswordActivity.buildPasswordList and kept, so later taps reuse
                    // the same list.
                    boolean localDbAllowed = AppConfig.getInstance().localDbPasswordChange;
                    boolean ldapAllowed = AppConfig.getInstance().ldapPasswordChange;
                    if(page.profiles == null)
                        page.profiles = ChangePasswordActivity.buildPasswordList();
                    // hosts and items stay parallel, so a position in the dialog picks the host
                    // behind the shown item. map is keyed by profile name, so with duplicate names
                    // it keeps the last type, while hosts keeps every entry.
                    HashMap<String, AuthType> map = new HashMap<>();
                    ArrayList<String> hosts = new ArrayList<>();
                    ArrayList<String> items = new ArrayList<>();
                    for (int i = 0; i < page.profiles.size(); i++) {
                        AuthType type = page.profiles.get(i).type;
                        // Only three auth types pass. Among them, ordinal 1 is offered only when
                        // localDbPasswordChange is set, ordinal 0 only when ldapPasswordChange is
                        // set, and ordinal 9 always.
                        if (type == null || !(type == AuthType.AUTH_LOCALDB || type == AuthType.AUTH_LDAP || type == AuthType.AUTH_SMX))
                            continue;
                        // branches on the declaration position of the auth type
                        switch (type.ordinal()) {
                            case 1:
                                if (localDbAllowed) {
                                    hosts.add(page.profiles.get(i).pair.name);
                                    // Each entry shows the name followed by the label in
                                    // parentheses: a profile named a with label b appears as "a
                                    // (b)".
                                    items.add(page.profiles.get(i).pair.name + " (" + page.profiles.get(i).label + ")");
                                    map.put(page.profiles.get(i).pair.name, page.profiles.get(i).type);
                                }
                                break;
                            case 0:
                                if (ldapAllowed) {
                                    hosts.add(page.profiles.get(i).pair.name);
                                    items.add(page.profiles.get(i).pair.name + " (" + page.profiles.get(i).label + ")");
                                    map.put(page.profiles.get(i).pair.name, page.profiles.get(i).type);
                                }
                                break;
                            case 9:
                                hosts.add(page.profiles.get(i).pair.name);
                                items.add(page.profiles.get(i).pair.name + " (" + page.profiles.get(i).label + ")");
                                map.put(page.profiles.get(i).pair.name, page.profiles.get(i).type);
                                break;
                            default:
                                break;
                        }
                    }
                    // When no profile qualifies the array is empty and no dialog opens, so the tap
                    // has no visible effect.
                    String choice[] = new String[items.size()];
                    items.toArray(choice);
                    if (choice.length > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(page.activity);
                        builder.setTitle(R.string.choose_server);
                        builder.setItems(choice, new DialogChoiceListener(page, hosts, map, 3));
                        builder.setNegativeButton(page.activity.getString(android.R.string.cancel), new DialogCancelListener(3));
                        Dialog dialog = builder.create();
                        // Touches outside the dialog do not dismiss it; a chosen item goes to
                        // DialogChoiceListener together with the hosts and map built above.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
                break;
            case 2:
                settingsModel = viewModel;
                if(settingsModel != null){
                    SettingsFragment page = settingsModel.owner;
                    // Notifies field 5, which onFieldChange maps to 0x2, so the 0x23 branch shows audioModeList and
                    // hides scrollView; the fragment's list then gets its adapter.
                    page.applySwitchState(true);
                    // The flag must be set before notifying, because executeBindings reads
                    // gestureEnabled when it handles bit 0x2.
                    settingsModel.gestureEnabled = true;
                    settingsModel.notifyPropertyChanged(5);
                    // The adapter is set through the fragment's own binding, after the visibility
                    // swap has been requested.
                    page.binding.audioModeList.setAdapter(page.audioModeAdapter);
                }
                break;
            case 3:
                // The model is only checked for null. The refresh runs a new WorkerTask on the
                // AppListState singleton on each tap.
                if(viewModel != null) {
                    AppListState target = AppListState.getInstance();
                    new WorkerTask(0, target).execute();
                }
                break;
            case 4:
                settingsModel = viewModel;
                if(settingsModel != null){
                    SettingsFragment page = settingsModel.owner;
                    // Copies AppUtils.hostAddress under the clip label "Device ID", replacing the
                    // current primary clip, then shows a long toast.
                    ClipboardManager manager = (ClipboardManager)page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData data = ClipData.newPlainText("Device ID", AppUtils.hostAddress);
                    manager.setPrimaryClip(data);
                    Context context = page.activity;
                    Toast.makeText(context, context.getString(R.string.device_id_copied),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 7:
                settingsModel = viewModel;
                if(settingsModel != null){
                    // The owning activity must be a MainActivity; any other activity makes this
                    // cast throw ClassCastException.
                    MainActivity a = (MainActivity) settingsModel.owner.activity;
                    a.showExitDialog(settingsModel.owner.activity);
                }
                break;
        }
    }
    @Override
    public final void executeBindings() {
        // The visibility locals start at 0, which equals View.VISIBLE, but each is applied only
        // under the same mask as the block that computes it.
        String subtitle = null;
        int audioListVisibility = 0;
        int scrollVisibility = 0;
        int changePasswordVisibility = 0;
        long dirtyFlags;

        // Snapshot and clear under the lock, so a notice that arrives during this pass sets a bit
        // that the next pass handles.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }


        // With no model, gestureEnabled and fingerEnabled read false: audioModeList, divider and changePasswordRow
        // are hidden, scrollView is shown, and both texts get null.
        LoginSwitchHandler viewModel = this.viewModel;
        String serverTitle = null;

        // Bits: 0x1 whole model, 0x2 field 5, 0x4 field 15, 0x8 field 11, 0x10 field 18, 0x20
        // first pass; 0x3f is their union. For example, a field 11 notice alone sets 0x8, which
        // matches only mask 0x29, so only the visibility of divider and changePasswordRow changes.
        if ((0x3fL & dirtyFlags) != 0) {

            boolean busy = false;
            // Field 5 arrives as 0x2; gestureEnabled swaps audioModeList and scrollView.
            if ((0x23L & dirtyFlags) != 0) {
                if (viewModel != null) {
                    busy = viewModel.gestureEnabled;
                }
                if ((0x23L & dirtyFlags) != 0) {
                    dirtyFlags |= (busy ? 0x880L : 0x440L);
                }
                audioListVisibility = (busy ? View.VISIBLE : View.GONE);
                scrollVisibility = (busy ? View.GONE : View.VISIBLE);
            }

            // Field 18 arrives as 0x10 and fills deviceIdText.
            if ((0x31L & dirtyFlags) != 0) {

                if (viewModel != null) {
                    subtitle = viewModel.subtitle;
                }
            }

            // Field 11 arrives as 0x8. fingerEnabled shows divider and changePasswordRow, so the host dialog
            // behind changePasswordRow (id 1) can only be reached while it is set.
            if ((0x29L & dirtyFlags) != 0) {
                boolean fingerEnabled = false;
                if (viewModel != null) {
                    fingerEnabled = viewModel.fingerEnabled;
                }
                if ((0x29L & dirtyFlags) != 0) {
                    dirtyFlags |= (fingerEnabled ? 0x200L : 0x100L);
                }
                changePasswordVisibility = (fingerEnabled ? View.VISIBLE : View.GONE);
            }

            // Field 15 arrives as 0x4 and fills hostText from the model's title.
            if ((0x25L & dirtyFlags) != 0) {
                if (viewModel != null) {
                    serverTitle = viewModel.title;
                }
            }
        }
        if ((0x23L & dirtyFlags) != 0) {
            // Both views share mask 0x23 and opposite values, so they always switch together and
            // exactly one of them is visible after each pass.
            this.audioModeList.setVisibility(audioListVisibility);
        }
        if ((0x23L & dirtyFlags) != 0) {
            this.scrollView.setVisibility(scrollVisibility);
        }

        // onFieldChange never sets 0x20, so the listeners are attached on the first pass and are
        // not rebound on later changes.
        if ((0x20L & dirtyFlags) != 0) {
            this.logoutRow.setOnClickListener(this.logoutListener);
            this.changePasswordRow.setOnClickListener(this.changePasswordListener);
            this.audioModeRow.setOnClickListener(this.audioModeListener);
            this.refreshAppsRow.setOnClickListener(this.refreshAppsListener);
            this.deviceIdRow.setOnClickListener(this.deviceIdListener);
            this.fingerSwitch.setOnCheckedChangeListener(this.fingerSwitchListener);
            this.gestureSwitch.setOnCheckedChangeListener(this.gestureSwitchListener);
        }

        if ((0x25L & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.hostText, serverTitle);
        }

        if ((0x29L & dirtyFlags) != 0) {
            this.divider.setVisibility(changePasswordVisibility);
            // divider and changePasswordRow share one computed value, so they always show and hide
            // together.
            this.changePasswordRow.setVisibility(changePasswordVisibility);
        }

        if ((0x31L & dirtyFlags) != 0) {
            // A null model or a null subtitle passes null here.
            TextViewBindingAdapter.setText(this.deviceIdText, subtitle);
        }
    }

    /**
     * Reports true while any bit is set, including before the first pass has run.
     */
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
    public final boolean onFieldChange(int localField, Object object, int fieldId) {
        LoginSwitchHandler viewModel = (LoginSwitchHandler) object;
        // Field id 0 stands for the whole model; its bit 0x1 is in every mask, so every text and
        // visibility is recomputed. Ids other than 0, 5, 15, 11 and 18 return false.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 5) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 15) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 11) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 18) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
}
