/*
 * Builds the settings screen. onCreateView inflates the binding, attaches the LoginSwitchHandler
 * view model, and fills it with the current user name, the host address and whether the finger
 * switch may be turned on. applySwitchState copies a switch value into the fragment's own
 * ToggleState and, when a listener is set, into the main activity's tabs model. onResume posts a
 * TaskRunner on the finger switch.
 */
package app.vpn.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import auth.AuthType;
import app.auth.VPNSdkData;
import app.binding.BaseSwitchPairBinding;
import app.binding.SettingsScreenBinding;
import app.cache.IconCacheBrowser;
import app.core.AppUtils;
import app.dispatch.TaskRunner;
import kotlin.jvm.internal.Intrinsics;
import vpn.sdk.VpnState;
import net.zenlevik.mobilenow.browser.ToggleState;
import net.zenlevik.mobilenow.portal.ChangePasswordActivity;
import net.zenlevik.mobilenow.portal.MainActivity;
import net.zenlevik.mobilenow.R;

public class SettingsFragment extends Fragment {

    /**
     * The view model that the binding observes; it is created with the fragment so onCreateView
     * can register it right away.
     */
    public final LoginSwitchHandler viewModel = new LoginSwitchHandler(this);
    public int position;
    /**
     * When this is null, applySwitchState updates only switchState. Otherwise its target must be a
     * MainActivity, because it is cast to one.
     */
    public IconCacheBrowser vpnSwitchListener;
    public BaseSwitchPairBinding binding;
    public OptionListAdapter audioModeAdapter;
    public ArrayList<ProfileEntry> profiles;
    public LayoutInflater inflater;
    public FragmentActivity activity;
    public final ToggleState switchState = new ToggleState();
    // The audio mode chosen in the list of page 2; stored as "audio_mode" when applied.
    public int audioMode;

    /**
     * The expanded and checked flags both follow enable, in switchState and in the tabs model.
     */
    public final void applySwitchState(boolean enable) {
        ToggleState switchState = this.switchState;
        if (enable) {
            switchState.expanded = true;
            switchState.checked = true;
        } else {
            switchState.expanded = false;
            switchState.checked = false;
        }
        IconCacheBrowser iconCacheBrowser = this.vpnSwitchListener;
        if (iconCacheBrowser != null) {
            MainViewModel mainViewModel = ((MainActivity) iconCacheBrowser.target).tabsModel;
            if (enable) {
                mainViewModel.setExpanded(true);
                mainViewModel.setChecked(true);
                return;
            }
            mainViewModel.setExpanded(false);
            mainViewModel.setChecked(false);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        BaseSwitchPairBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false);
        this.binding = binding;
        SettingsScreenBinding bindingImpl = (SettingsScreenBinding) binding;
        // Registers the view model as observable 0 so its property changes reach the binding. It
        // then marks the binding dirty under the binding's own lock and requests a rebind so the
        // new model is drawn.
        bindingImpl.updateRegistration(0, viewModel);
        bindingImpl.viewModel = viewModel;
        synchronized (bindingImpl) {
            bindingImpl.dirtyFlags |= 1L;
        }
        bindingImpl.notifyPropertyChanged(76);
        bindingImpl.requestRebind();
        LoginSwitchHandler settingsModel = viewModel;

        // If vpnSdkData is unset this throws, so no view is returned before the SDK data exists.
        VPNSdkData vpnData = app.vpn.VpnState.vpnSdkData;
        if (vpnData != null) {
            settingsModel.title = vpnData.currentUserName;
            settingsModel.notifyPropertyChanged(15);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
            throw null;
        }
        settingsModel.subtitle = AppUtils.hostAddress;
        settingsModel.notifyPropertyChanged(18);
        // Reset to false first. Only the check below can turn it back on, so any connection state
        // other than 2 or 4 leaves it off.
        settingsModel.fingerEnabled = false;
        settingsModel.notifyPropertyChanged(11);

        if (VpnState.getConnectionState() == 2 || VpnState.getConnectionState() == 4) {
            boolean localDbPasswordChange = AppConfig.getInstance().localDbPasswordChange;
            boolean ldapPasswordChange = AppConfig.getInstance().ldapPasswordChange;
            ArrayList list = ChangePasswordActivity.buildPasswordList();
            profiles = list;
            // Look for a profile whose auth method is enabled in the config, or an SMX one
            boolean hasAuth = false;
            for (Object entry : list) {
                AuthType authType = ((ProfileEntry) entry).type;
                // LOCALDB and LDAP profiles count only when their password-change flag is on, SMX
                // always counts, and other types never do. For example, with a single LDAP profile
                // and ldapPasswordChange false, hasAuth stays false.
                if (authType == AuthType.AUTH_LOCALDB ? localDbPasswordChange :
                        authType == AuthType.AUTH_LDAP ? ldapPasswordChange :
                                authType == AuthType.AUTH_SMX) {
                    hasAuth = true;
                    break;
                }
            }
            // allowWeb overrides any match found above.
            if (VpnState.getAuthInfo().allowWeb) hasAuth = false;
            if (hasAuth) {
                settingsModel.fingerEnabled = true;
                settingsModel.notifyPropertyChanged(11);
            }
        }

        this.inflater = activity.getLayoutInflater();
        audioModeAdapter = new OptionListAdapter(this);

        View view = this.binding.getRoot();
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // View.postDelayed runs the task on the UI thread 300 ms after each resume.
        binding.fingerSwitch.postDelayed(new TaskRunner(22, this), 300L);
    }
}
