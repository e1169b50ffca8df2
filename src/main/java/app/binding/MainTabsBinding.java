/*
 * Binds a tab bar, a title and three buttons to a MainViewModel and routes their clicks. Model
 * changes reach onFieldChange, which sets bits in mDirtyFlags. executeBindings takes and clears
 * those bits under the object lock, then updates only the views whose masks match: cancel
 * visibility, title text, exit and apply visibility, and listener wiring on the first pass. Each
 * button and tab gets a ClickListener carrying a number. onClick branches on that number and, for
 * cancel and apply, on the pager's current page, where 0 is the VPN page and 2 the settings page.
 * No click does anything while the model is null.
 */
package app.binding;

import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.viewpager.widget.ViewPager;

import app.applist.AppFolder;
import app.applist.AppListState;
import app.applist.AppItem;
import app.auth.VPNSdkData;
import callback.ClickHandler;
import callback.ClickListener;
import kotlin.jvm.internal.Intrinsics;
import app.vpn.EngineSession;
import app.vpn.VpnState;
import app.vpn.VpnStatusTask;
import app.vpn.ui.AppAlertDialogBuilder;
import app.vpn.ui.LoginSwitchHandler;
import app.vpn.ui.SettingsFragment;
import app.vpn.ui.ConnectionViewModel;
import app.vpn.ui.MainViewModel;
import app.vpn.ui.AppListAdapter;
import app.vpn.ui.VpnFragment;
import download.cache.StorageManager;

import net.zenlevik.mobilenow.portal.MainActivity;
import net.zenlevik.vpn.NativeLib;
import net.zenlevik.mobilenow.R;

public final class MainTabsBinding extends PagerBinding implements ClickHandler {
    /**
     * Maps view ids that have no binding expression to their slots in the mapBindings array. The
     * pager, bottom bar and divider take slots 8 to 10 of the 11 slots the constructor asks for.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final LinearLayout exitButton;
    public final LinearLayout cancelButton;
    public final LinearLayout applyButton;
    public final TextView titleView;
    /**
     * Each listener is created once in the constructor with a fixed number and is attached only on
     * the first executeBindings pass.
     */
    public final ClickListener settingsTabListener;
    public final ClickListener statusTabListener;
    public final ClickListener applyListener;
    public final ClickListener vpnTabListener;
    public final ClickListener cancelListener;
    public final ClickListener exitListener;
    // Bits: 1 whole model, 2 checked, 4 text, 8 expanded, 16 initial binding.
    public long mDirtyFlags;

    static {
        sViewsWithIds.put(R.id.viewpager, 8);
        sViewsWithIds.put(R.id.main_bottom_bar, 9);
        sViewsWithIds.put(R.id.main_divider, 10);
    }

    public MainTabsBinding(View view) {
        // mapBindings returns 11 views indexed by slot, and the private constructor casts each one
        // to its view type.
        this(view, ViewDataBinding.mapBindings(null, view, 11, null, sViewsWithIds));
    }

    private MainTabsBinding(View view, Object[] bindings) {
        // Slots 5, 7 and 6 and the pager in slot 8 go to the superclass, which holds the tab views
        // this class reads as vpnTab, settingsTab and statusTab.
        super(view, (LinearLayout) bindings[5], (LinearLayout) bindings[7], (LinearLayout) bindings[6],
                (ViewPager) bindings[8]);

        // All bits stay set until the synchronized block below narrows them to 16.
        this.mDirtyFlags = -1L;

        ((LinearLayout) bindings[0]).setTag(null);
        this.cancelButton = (LinearLayout) bindings[1];
        this.cancelButton.setTag(null);
        this.titleView = (TextView) bindings[2];
        this.titleView.setTag(null);
        this.exitButton = (LinearLayout) bindings[3];
        this.exitButton.setTag(null);
        this.applyButton = (LinearLayout) bindings[4];
        this.applyButton.setTag(null);
        this.vpnTab.setTag(null);
        this.settingsTab.setTag(null);
        this.statusTab.setTag(null);
        // Links the root view to this binding, after the tag of every stored view has been
        // cleared.
        setRootTag(view);
        // Callback numbers match the onClick cases. executeBindings() gives 1 to cancelButton, 2 to exitButton,
        // 3 to applyButton, 4 to vpnTab, 6 to settingsTab and 5 to statusTab.
        this.settingsTabListener = new ClickListener(this, 6);
        this.statusTabListener = new ClickListener(this, 5);
        this.applyListener = new ClickListener(this, 3);
        this.vpnTabListener = new ClickListener(this, 4);
        this.cancelListener = new ClickListener(this, 1);
        this.exitListener = new ClickListener(this, 2);
        synchronized (this) {
            // Only the initial-binding bit remains. Because 16 & 19, 16 & 21 and 16 & 25 are all
            // non-zero, the first pass in executeBindings() fills every view and attaches the listeners.
            this.mDirtyFlags = 16;
        }
        // requestRebind schedules executeBindings rather than running it, so the views are filled
        // on a later pass, not inside the constructor.
        requestRebind();
    }

    @Override
    public final void onClick(View v, int i) {
        // i is the number the ClickListener was built with, and any number outside 1 to 6 does
        // nothing.
        switch (i) {
            // Cancel, whose effect depends on the page shown. On page 0 it first ends an open
            // access-mode edit, otherwise steps the app list up one folder, otherwise rebuilds the
            // list. On page 2 it discards the settings edit, and on page 1 it does nothing.
            case 1: {
                MainViewModel mainViewModel = this.model;
                if (mainViewModel != null) {
                    MainActivity activity = mainViewModel.activity;
                    ViewPager viewPager = activity.binding.pager;
                    int originalPosition = viewPager.getCurrentItem();
                    if (originalPosition == 0) {
                        VpnFragment dialogHelper = activity.vpnPage;
                        ConnectionViewModel vm = dialogHelper.connectionViewModel;
                        // While an access-mode edit is open, the click cancels it and restores
                        // pendingAccessMode from currentAccessMode instead of navigating.
                        if (vm.busy) {
                            dialogHelper.applyToggleState(false);
                            vm.busy = false;
                            // busy is cleared before observers are notified, so they read false.
                            // pendingAccessMode is then reset, so the next apply starts from the
                            // mode last applied.
                            vm.notifyPropertyChanged(3);
                            dialogHelper.pendingAccessMode = dialogHelper.currentAccessMode;
                            return;
                        }
                        AppListAdapter adapter = dialogHelper.appListAdapter;
                        AppItem group = adapter.group;
                        // When the shown group has a parent folder, cancel steps up to that folder
                        // and stops. For example, inside a nested folder one click shows the
                        // folder that contains it.
                        if (group != null) {
                            AppFolder parent = group.parent;
                            if (parent != null) {
                                adapter.setGroup(parent);
                                return;
                            }
                        }
                        // Reached when no group is set or the group has no parent. The items are
                        // rebuilt, the adapter reports its whole data set as changed, and
                        // applyEnabled(true) runs.
                        adapter.rebuildItems();
                        adapter.notifyDataSetChanged();
                        adapter.applyEnabled(true);
                    } else if (originalPosition == 2) {
                        // Page 2 cancel ends the settings edit and reloads audioMode from the
                        // stored audio_mode preference, or 0 if it was never saved, so changes
                        // that were not applied are dropped.
                        SettingsFragment connectFragment = activity.settingsPage;
                        connectFragment.applySwitchState(false);
                        LoginSwitchHandler audioModeViewModel = connectFragment.viewModel;
                        audioModeViewModel.gestureEnabled = false;
                        audioModeViewModel.notifyPropertyChanged(5);
                        // The cast requires externalDir to be a SharedPreferences at run time, or
                        // it throws ClassCastException.
                        connectFragment.audioMode = ((SharedPreferences) StorageManager.loggingInstance.externalDir)
                                .getInt("audio_mode", 0);
                        return;
                    }
                }
            }
            break;
            // Exit passes the activity to its own showExitDialog.
            case 2: {
                MainViewModel mainViewModel = this.model;
                if (mainViewModel != null) {
                    MainActivity mainActivity = mainViewModel.activity;
                    mainViewModel.activity.showExitDialog(mainActivity);
                    return;
                }
            }
            break;
            // Apply. On page 0 it closes the access-mode edit and hands pendingAccessMode to
            // NativeLib. On page 2 it saves audioMode. Every page, page 1 included, then also runs
            // the settings save that follows the branch.
            case 3: {
                MainViewModel mainViewModel = this.model;
                if (mainViewModel != null) {
                    MainActivity activity = mainViewModel.activity;
                    ViewPager viewPager = activity.binding.pager;
                    int originalPosition = viewPager.getCurrentItem();
                    if (originalPosition == 0) {
                        VpnFragment dialogHelper = activity.vpnPage;
                        // The edit is closed first, so the toggle and the busy flag are reset
                        // whatever setAccessMode returns.
                        dialogHelper.applyToggleState(false);
                        ConnectionViewModel vm = dialogHelper.connectionViewModel;
                        vm.busy = false;
                        vm.notifyPropertyChanged(3);
                        StorageManager storageManager = StorageManager.loggingInstance;
                        // isEmpty() below dereferences this value, so pendingAccessMode must be
                        // non-null when apply is clicked on page 0.
                        String pendingText = dialogHelper.pendingAccessMode;

                        Log.d("Global", "access_mode:" + pendingText);
                        // result stays -1 when the string is empty or contains a comma, because
                        // the native call is then skipped.
                        int result = -1;
                        // Example: for "a,b", indexOf returns 1, so the call is skipped, result
                        // stays -1 and the mode reverts further down.
                        if (!pendingText.isEmpty() && pendingText.indexOf(",") < 0) {
                            try {
                                int setAccessMode = NativeLib.setAccessMode(pendingText);
                                // Only results 0 and 1 are stored under access_mode. commit()
                                // writes synchronously, so the value is saved before the result is
                                // acted on.
                                if (setAccessMode == 1 || setAccessMode == 0) {
                                    SharedPreferences.Editor edit = ((SharedPreferences) storageManager.externalDir).edit();
                                    edit.putString("access_mode", pendingText);
                                    edit.commit();
                                }
                                // This is assigned after the save, so an exception from
                                // setAccessMode skips it and leaves result at -1.
                                result = setAccessMode;
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("Global", e.getMessage());
                            }
                        }
                        Log.d("Acme_ResourceFragment", "setAccessMode return" + result);

                        // For 0, only the label and currentAccessMode are updated, and the VPN is
                        // left alone.
                        if (result == 0) {
                            dialogHelper.accessModeView.setText(dialogHelper.accessModeText);
                            dialogHelper.currentAccessMode = dialogHelper.pendingAccessMode;

                        } else if (result == 1) {
                            AppListState.getInstance().gatewayMode = 3;
                            EngineSession.stoppedByUser = 1;
                            VPNSdkData vpnSdkData = VpnState.vpnSdkData;
                            // Reading vpnSdkData before it is set throws
                            // UninitializedPropertyAccessException, so the throw null after it is
                            // not reached.
                            if (vpnSdkData == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
                                throw null;
                            }
                            // Restart the background threads while connected.
                            if (vpnSdkData.mStatus != 0) {
                                // Each old thread is interrupted and then joined, so it has ended
                                // before its field is cleared and the new status thread starts.
                                // join blocks the clicking thread until then.
                                Thread workerThread = EngineSession.stopThread;
                                if (workerThread != null) {
                                    workerThread.interrupt();
                                    try {
                                        workerThread.join();
                                    } catch (InterruptedException e3) {
                                        e3.printStackTrace();
                                    }
                                    EngineSession.stopThread = null;
                                }
                                Thread helperThread = EngineSession.connectThread;
                                if (helperThread != null) {
                                    helperThread.interrupt();
                                    try {
                                        helperThread.join();
                                    } catch (InterruptedException e3) {
                                        e3.printStackTrace();
                                    }
                                    EngineSession.connectThread = null;
                                }
                                (EngineSession.stopThread = new Thread(new VpnStatusTask(1))).start();
                            }
                            try {
                                // Waits 500 ms on the clicking thread before reconnecting, whether
                                // or not the threads were restarted.
                                Thread.sleep(500L);
                            } catch (InterruptedException e3) {
                                e3.printStackTrace();
                            }
                            AppListState.getInstance().gatewayMode = 2;
                            VpnState.connectVpn(true);
                            dialogHelper.accessModeView.setText(dialogHelper.accessModeText);
                            dialogHelper.currentAccessMode = dialogHelper.pendingAccessMode;
                        } else if (result == 105) {
                            AppAlertDialogBuilder builder = new AppAlertDialogBuilder(dialogHelper.requireActivity());
                            builder.setTitle(R.string.error_title);
                            builder.setMessage(R.string.access_mode_error_105);
                            builder.setPositiveButton(R.string.ok, null);
                            builder.show();
                        } else if (result == 106) {
                            AppAlertDialogBuilder builder = new AppAlertDialogBuilder(dialogHelper.requireActivity());
                            builder.setTitle(R.string.error_title);
                            builder.setMessage(R.string.access_mode_error_106);
                            builder.setPositiveButton(R.string.ok, null);
                            builder.show();
                        } else if (result == 102) {
                            AppAlertDialogBuilder appAlertDialogBuilder2 = new AppAlertDialogBuilder(dialogHelper.requireActivity());
                            appAlertDialogBuilder2.setTitle(R.string.error_title);
                            appAlertDialogBuilder2.setMessage(R.string.access_mode_error_101);
                            appAlertDialogBuilder2.setPositiveButton(R.string.ok, null);
                            appAlertDialogBuilder2.show();
                        } else if (result == 101) {
                            AppAlertDialogBuilder appAlertDialogBuilder3 = new AppAlertDialogBuilder(dialogHelper.requireActivity());
                            appAlertDialogBuilder3.setTitle(R.string.error_title);
                            appAlertDialogBuilder3.setMessage(R.string.access_mode_error_101);
                            appAlertDialogBuilder3.setPositiveButton(R.string.ok, null);
                            appAlertDialogBuilder3.show();
                        } else if (result == 103) {
                            AppAlertDialogBuilder appAlertDialogBuilder4 = new AppAlertDialogBuilder(dialogHelper.requireActivity());
                            appAlertDialogBuilder4.setTitle(R.string.error_title);
                            appAlertDialogBuilder4.setMessage(R.string.access_mode_error_103);
                            appAlertDialogBuilder4.setPositiveButton(R.string.ok, null);
                            appAlertDialogBuilder4.show();
                        } else if (result == 104) {
                            AppAlertDialogBuilder appAlertDialogBuilder5 = new AppAlertDialogBuilder(dialogHelper.requireActivity());
                            appAlertDialogBuilder5.setTitle(R.string.error_title);
                            appAlertDialogBuilder5.setMessage(R.string.access_mode_error_104);
                            appAlertDialogBuilder5.setPositiveButton(R.string.ok, null);
                            appAlertDialogBuilder5.show();
                        }
                        // Any result but 0 and 1 is a failure, -1 included; go back to the previous
                        // mode.
                        if (result != 0 && result != 1) {
                            dialogHelper.pendingAccessMode = dialogHelper.currentAccessMode;
                        }
                    } else if (originalPosition == 2) {
                        SettingsFragment connectFragment = activity.settingsPage;
                        connectFragment.applySwitchState(false);
                        LoginSwitchHandler audioModeViewModel = connectFragment.viewModel;
                        audioModeViewModel.gestureEnabled = false;
                        audioModeViewModel.notifyPropertyChanged(5);
                        StorageManager storageManager = StorageManager.loggingInstance;
                        int audioMode = connectFragment.audioMode;
                        SharedPreferences.Editor edit = ((SharedPreferences) storageManager.externalDir).edit();
                        edit.putInt("audio_mode", audioMode);
                        edit.commit();
                    }
                    // Runs after either branch for any page while the model is non-null. On page 2
                    // it repeats the save just made. On pages 0 and 1 it also closes the settings
                    // edit and writes the settings page's current audioMode.
                    SettingsFragment connectFragment = activity.settingsPage;
                    connectFragment.applySwitchState(false);
                    LoginSwitchHandler audioModeViewModel = connectFragment.viewModel;
                    audioModeViewModel.gestureEnabled = false;
                    audioModeViewModel.notifyPropertyChanged(5);
                    StorageManager storageManager = StorageManager.loggingInstance;
                    int audioMode = connectFragment.audioMode;
                    SharedPreferences.Editor edit = ((SharedPreferences) storageManager.externalDir).edit();
                    edit.putInt("audio_mode", audioMode);
                    edit.commit();
                    return;
                }
            }
            break;
            // Tab clicks select pager pages: 4 (vpnTab) goes to page 0, 5 (statusTab) to page 1
            // and 6 (settingsTab) to page 2.
            case 4: {
                MainViewModel mainViewModel = this.model;
                if (mainViewModel != null) {
                    mainViewModel.activity.binding.pager.setCurrentItem(0);
                    return;
                }
            }
            break;
            case 5: {
                MainViewModel mainViewModel = this.model;
                if (mainViewModel != null) {
                    mainViewModel.activity.binding.pager.setCurrentItem(1);
                    return;
                }
            }
            break;
            case 6: {
                MainViewModel mainViewModel = this.model;
                if (mainViewModel != null) {
                    mainViewModel.activity.binding.pager.setCurrentItem(2);
                    return;
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public final void executeBindings() {
        long dirty;
        String text = null;
        int applyButtonVisibility = 0;
        int exitButtonVisibility = 0;
        int cancelButtonVisibility = 0;
        // The bits are copied and zeroed under the lock, so a change reported while the views are
        // being updated sets a fresh bit and is kept for the next pass.
        synchronized (this) {
            dirty = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        MainViewModel viewModel = this.model;
        // 31 covers bits 1, 2, 4, 8 and 16, so values are computed only when at least one of them
        // is set.
        if ((31 & dirty) != 0) {
            // Mask 19 = 1 + 2 + 16, so a whole-model change, a checked change or the first pass
            // recomputes cancel visibility. Example: id 7 sets bit 2, and 2 & 19 = 2.
            if ((dirty & 19) != 0) {
                boolean authenticated = false;
                if (viewModel != null) {
                    authenticated = viewModel.checked;
                }
                if ((dirty & 19) != 0) {
                    dirty = authenticated ? dirty | 256 : dirty | 128;
                }

                // 0 is View.VISIBLE and 8 is View.GONE. A null model counts as unchecked, so
                // cancel is hidden.
                cancelButtonVisibility = authenticated ? 0 : 8;
            }

            // Mask 21 = 1 + 4 + 16 covers the title. With a null model, text stays null and the
            // title is set to null.
            if ((dirty & 21) != 0) {
                if (viewModel != null) {
                    text = viewModel.text;
                }
            }

            // Mask 25 = 1 + 8 + 16 covers exit and apply visibility.
            if ((dirty & 25) != 0) {
                boolean expanded = false;
                if (viewModel != null) {
                    expanded = viewModel.expanded;
                }
                if ((dirty & 25) != 0) {
                    dirty = expanded ? dirty | 1088 : dirty | 544;
                }

                // The exit and apply buttons are never shown together. A null model counts as
                // not expanded, which shows exit and hides apply.
                exitButtonVisibility = expanded ? 8 : 0;
                applyButtonVisibility = expanded ? 0 : 8;
            }
        }

        // onFieldChange never sets bit 16, so the listeners are attached on the first pass and are
        // not attached again when model fields change.
        if ((dirty & 16) != 0) {
            this.cancelButton.setOnClickListener(this.cancelListener);
            this.exitButton.setOnClickListener(this.exitListener);
            this.applyButton.setOnClickListener(this.applyListener);
            this.vpnTab.setOnClickListener(this.vpnTabListener);
            this.settingsTab.setOnClickListener(this.settingsTabListener);
            this.statusTab.setOnClickListener(this.statusTabListener);
        }
        // Each setter is guarded by the same mask that computed its value, so the 0 defaults
        // declared above are never written by themselves. A title-only change (bit 4) leaves both
        // visibility settings untouched.
        if ((19 & dirty) != 0) {
            this.cancelButton.setVisibility(cancelButtonVisibility);
        }
        if ((21 & dirty) != 0) {
            TextViewBindingAdapter.setText(this.titleView, text);
        }
        if ((25 & dirty) != 0) {
            this.exitButton.setVisibility(exitButtonVisibility);
            this.applyButton.setVisibility(applyButtonVisibility);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        // True whenever any bit is set, including right after construction when only bit 16 is
        // set.
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Turns a property id into a dirty bit: 0 becomes 1, 7 becomes 2, 14 becomes 4 and 12 becomes
     * 8, and each of these returns true. Any other id returns false and changes nothing. Only i is
     * read.
     */
    @Override
    public final boolean onFieldChange(int localField, Object o, int i) {
        MainViewModel viewModel = (MainViewModel) o;
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
                return true;
            }
        }
        if (i == 7) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
                return true;
            }
        }
        if (i == 14) {
            synchronized (this) {
                this.mDirtyFlags |= 4L;
                return true;
            }
        }
        if (i == 12) {
            synchronized (this) {
                this.mDirtyFlags |= 8L;
                return true;
            }
        }

        return false;
    }
}
