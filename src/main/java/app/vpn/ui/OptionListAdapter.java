/*
 * Serves one of three option lists to an AdapterView, chosen by which constructor ran: kind 0
 * lists log levels for LogActivity, kind 1 lists access modes for VpnFragment, kind 2 lists audio
 * modes for SettingsFragment. Each constructor fills the shared items list with observable row
 * models and copies the current selection onto the host. getView then binds each row and marks it
 * checked or enabled by comparing its value with that selection. The host's inflater field must be
 * set before rows are drawn, because getView inflates new rows through it.
 */
package app.vpn.ui;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.auth.VPNSdkData;
import app.binding.AudioModeItemBinding;
import app.binding.LogItemBinding;
import app.binding.AccessModeItemBinding;
import app.vpn.VpnState;
import download.cache.StorageManager;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import net.zenlevik.mobilenow.portal.LogActivity;
import net.zenlevik.mobilenow.R;

public final class OptionListAdapter extends BaseAdapter {
    /**
     * Decides the row model type and the cast of host in getView: 0 log level, 1 access mode,
     * anything else audio mode.
     */
    public final int kind;
    public final Object host;
    /**
     * Row models in display order; getView at position i reads entry i.
     */
    public final ArrayList items;

    public OptionListAdapter(LogActivity logActivity) {
        this.items = new ArrayList();
        this.kind = 0;
        this.host = logActivity;
        // Labels and values are paired by index, so the values array must be at least as long as
        // the labels array.
        String[] stringArray = logActivity.getResources().getStringArray(R.array.log_level_labels);
        int[] intArray = logActivity.getResources().getIntArray(R.array.log_level_values);
        // The stored level is copied onto the activity so getView can tick the row whose value
        // equals it.
        logActivity.logLevel = StorageManager.loggingInstance.getLogLevel();
        for (int i = 0; i < stringArray.length; i++) {
            LogItem logItem = new LogItem(logActivity);
            logItem.text = stringArray[i];
            logItem.notifyPropertyChanged(38);
            logItem.value = intArray[i];
            this.items.add(logItem);
        }
    }

    public OptionListAdapter(VpnFragment vpnFragment) {
        this.items = new ArrayList();
        this.kind = 1;
        this.host = vpnFragment;
        // An uninitialized vpnSdkData raises Kotlin's UninitializedPropertyAccessException; the
        // throw null after it is never reached.
        VPNSdkData sdkData = VpnState.vpnSdkData;
        if (sdkData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
            throw null;
        }
        String[] accessModeNames = sdkData.accessModeData.accessModeNames;
        // A null name list leaves the switch alone and adds no rows; only an empty, non-null list
        // turns the switch off.
        if (accessModeNames != null) {
            if (accessModeNames.length == 0) {
                Log.d("Array_ResourceTab", "no access mode list");
                ConnectionViewModel connectionViewModel = vpnFragment.connectionViewModel;
                connectionViewModel.switchEnabled = false;
                connectionViewModel.notifyPropertyChanged(1);
            }
        }
        VPNSdkData currentSdkData = VpnState.vpnSdkData;
        if (currentSdkData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
            throw null;
        }
        String[] accessModeDescs = currentSdkData.accessModeData.accessModeDescs;
        if (currentSdkData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
            throw null;
        }
        String accessModeStr = currentSdkData.accessModeData.accessModeStr;
        // The pending and the current access mode both start as the server's access-mode string.
        vpnFragment.pendingAccessMode = accessModeStr;
        vpnFragment.currentAccessMode = accessModeStr;
        // Names and descriptions are paired by index; any exception while building rows, for
        // example a descriptions array shorter than the names, ends the loop silently and keeps
        // the rows added so far.
        if (accessModeNames != null) {
            try {
                for (int i = 0; i < accessModeNames.length; i++) {
                    AccessModeViewModel accessModeViewModel = new AccessModeViewModel(vpnFragment);
                    accessModeViewModel.text = accessModeDescs[i];
                    accessModeViewModel.notifyPropertyChanged(2);
                    accessModeViewModel.accessMode = accessModeNames[i];
                    this.items.add(accessModeViewModel);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public OptionListAdapter(SettingsFragment settingsFragment) {
        this.items = new ArrayList();
        this.kind = 2;
        this.host = settingsFragment;
        String[] stringArray = settingsFragment.getResources().getStringArray(R.array.audio_mode_labels);
        int[] intArray = settingsFragment.getResources().getIntArray(R.array.audio_mode_values);
        // Stored audio mode from the preferences held by StorageManager.loggingInstance, 0 when
        // never saved, kept on the fragment for getView.
        settingsFragment.audioMode = ((SharedPreferences) StorageManager.loggingInstance.externalDir).getInt("audio_mode", 0);
        // As with log levels, labels and values pair by index.
        for (int i = 0; i < stringArray.length; i++) {
            SettingItemViewModel settingItemViewModel = new SettingItemViewModel(settingsFragment);
            settingItemViewModel.title = stringArray[i];
            settingItemViewModel.notifyPropertyChanged(4);
            settingItemViewModel.value = intArray[i];
            this.items.add(settingItemViewModel);
        }
    }

    /**
     * Every kind counts, fetches and numbers rows the same way, straight from items.
     */
    @Override
    public final int getCount() {
        switch (this.kind) {
            case 0:
                return this.items.size();
            case 1:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final Object getItem(int i) {
        switch (this.kind) {
            case 0:
                return this.items.get(i);
            case 1:
                return this.items.get(i);
            default:
                return this.items.get(i);
        }
    }

    /**
     * Ids are simply the row positions.
     */
    @Override
    public final long getItemId(int i) {
        switch (this.kind) {
            case 0:
                return i;
            case 1:
                return i;
            default:
                return i;
        }
    }

    /**
     * Reuses the binding already attached to a recycled row and inflates item_log_level,
     * item_access_mode or item_audio_mode through the host's inflater only when there is none.
     */
    @Override
    public final View getView(int i, View view, ViewGroup parent) {
        int kind = this.kind;
        boolean selected = true;
        switch (kind) {
            case 0: {
                LogItemBinding logItemBinding = DataBindingUtil.getBinding(view);
                if (logItemBinding == null) {
                    logItemBinding = DataBindingUtil.inflate(((LogActivity) this.host).inflater, R.layout.item_log_level, parent, false);
                }
                LogItem logItem = (LogItem) this.items.get(i);
                // Registering the model as observable field 0 makes its later
                // notifyPropertyChanged calls redraw this row, which is why the checked flag can
                // still be set after the rebind request.
                logItemBinding.updateRegistration(0, logItem);
                logItemBinding.item = logItem;
                synchronized (logItemBinding) {
                    // Marking bit 1 dirty and requesting a rebind makes the next binding pass
                    // re-read the row from the newly set item.
                    logItemBinding.dirtyFlags |= 1;
                }
                logItemBinding.notifyPropertyChanged(76);
                logItemBinding.requestRebind();
                // Checked only when the row value equals the activity's logLevel; with logLevel 4,
                // the row whose value is 4 is ticked and every other row is cleared as it is
                // drawn.
                logItem.checked = ((LogActivity) this.host).logLevel != logItem.value ? false : selected;
                logItem.notifyPropertyChanged(29);
                return logItemBinding.getRoot();
            }
            case 1: {
                AccessModeItemBinding serverItemBinding = DataBindingUtil.getBinding(view);
                if (serverItemBinding == null) {
                    serverItemBinding = DataBindingUtil.inflate(((VpnFragment) this.host).inflater, R.layout.item_access_mode, parent, false);
                }
                AccessModeViewModel accessModeViewModel = (AccessModeViewModel) this.items.get(i);
                serverItemBinding.updateRegistration(0, accessModeViewModel);
                serverItemBinding.item = accessModeViewModel;
                synchronized (serverItemBinding) {
                    serverItemBinding.dirtyFlags |= 1;
                }
                serverItemBinding.notifyPropertyChanged(76);
                serverItemBinding.requestRebind();
                // Enabled when the pending access-mode string contains this row's mode name as a
                // substring, not only on equality; rows drawn before pendingAccessMode changes
                // keep their old state until they are drawn again.
                accessModeViewModel.enabled = ((VpnFragment) this.host).pendingAccessMode.contains(accessModeViewModel.accessMode);
                accessModeViewModel.notifyPropertyChanged(29);
                return serverItemBinding.getRoot();
            }
            default: {
                AudioModeItemBinding listItemBinding = DataBindingUtil.getBinding(view);
                if (listItemBinding == null) {
                    listItemBinding = DataBindingUtil.inflate(((SettingsFragment) this.host).inflater, R.layout.item_audio_mode, parent, false);
                }
                SettingItemViewModel settingItemViewModel = (SettingItemViewModel) this.items.get(i);
                listItemBinding.updateRegistration(0, settingItemViewModel);
                listItemBinding.state = settingItemViewModel;
                synchronized (listItemBinding) {
                    listItemBinding.dirtyFlags |= 1;
                }
                listItemBinding.notifyPropertyChanged(76);
                listItemBinding.requestRebind();
                // Checked exactly when the row's value equals the stored audio mode.
                settingItemViewModel.checked = ((SettingsFragment) this.host).audioMode != settingItemViewModel.value ? false : selected;
                settingItemViewModel.notifyPropertyChanged(29);
                return listItemBinding.getRoot();
            }
        }
    }
}
