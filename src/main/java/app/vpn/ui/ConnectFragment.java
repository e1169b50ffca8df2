package app.vpn.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import auth.AuthType;
import app.auth.VPNSdkData;
import app.binding.BaseSwitchPairBinding;
import binding.BaseSwitchPairBindingImpl;
import app.cache.IconCacheBrowser;
import app.core.AppUtils;
import app.dispatch.TaskRunner;
import app.reflect.Logger2;
import session.VpnSession;
import vpn.VpnState;
import net.zenlevik.mobilenow.browser.SwitchState;
import net.zenlevik.mobilenow.portal.ChangePasswordActivity;
import net.zenlevik.mobilenow.portal.MainActivity;

public class ConnectFragment extends Fragment {

    public final LoginSwitchHandler viewModel = new LoginSwitchHandler(this);
    public int position;
    public IconCacheBrowser vpnSwitchListener;
    public BaseSwitchPairBinding binding;
    public ListAdapter adapter;
    public ArrayList profiles;
    public LayoutInflater inflater;
    public FragmentActivity activity;
    public final SwitchState switchState = new SwitchState();

    public final void applySwitchState(boolean z) {
        SwitchState switchState = this.switchState;
        if (z) {
            switchState.expanded = true;
            switchState.checked = true;
        } else {
            switchState.expanded = false;
            switchState.checked = false;
        }
        IconCacheBrowser iconCacheBrowser = this.vpnSwitchListener;
        if (iconCacheBrowser != null) {
            MainViewModel mainViewModel = ((MainActivity) iconCacheBrowser.target).pagerListener;
            if (z) {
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
        activity = g();
        BaseSwitchPairBinding binding = (BaseSwitchPairBinding) androidx.databinding.d_2.a(2131492958, inflater, container);
        this.binding = binding;
        BaseSwitchPairBindingImpl bindingImpl = (BaseSwitchPairBindingImpl) binding;
        bindingImpl.x(viewModel);
        bindingImpl.viewModel = viewModel;
        synchronized (bindingImpl) {
            bindingImpl.dirtyFlags |= 1L;
        }
        bindingImpl.notifyPropertyChanged(76);
        bindingImpl.v();
        LoginSwitchHandler binding1 = viewModel;

        VPNSdkData vpnData = VpnSession.sdkData;
        if (vpnData != null) {
            binding1.title = vpnData.currentUserName;
            binding1.notifyPropertyChanged(15);
        } else {
            Logger2.fail("vpnSdkData");
            throw null;
        }
        binding1.subtitle = AppUtils.hostAddress;
        binding1.notifyPropertyChanged(18);
        binding1.fingerprintEnabled = false;
        binding1.notifyPropertyChanged(11);

        if (VpnState.getConnectionMode() == 2 || VpnState.getConnectionMode() == 4) {
            boolean vpnStarted = AppConfig.getInstance().vpnStarted;
            boolean closing = AppConfig.getInstance().closing;
            ArrayList list = ChangePasswordActivity.buildPasswordList();
            profiles = list;
            // Look for a profile whose auth method is enabled in the config, or an SMX one
            boolean hasAuth = false;
            for (Object entry : list) {
                AuthType authType = ((ProfileEntry) entry).type;
                if (authType == AuthType.AUTH_LOCALDB ? vpnStarted :
                        authType == AuthType.AUTH_LDAP ? closing :
                                authType == AuthType.AUTH_SMX) {
                    hasAuth = true;
                    break;
                }
            }
            if (VpnState.getSdkConfig().allowWeb) hasAuth = false;
            if (hasAuth) {
                binding1.fingerprintEnabled = true;
                binding1.notifyPropertyChanged(11);
            }
        }

        this.inflater = activity.getLayoutInflater();
        adapter = new ListAdapter(this);

        View view = this.binding.e;
        return view;
    }

    @Override
    public final void v() {
        D = true;
        binding.firstSwitch.postDelayed(new TaskRunner(22, this), 300L);
    }
}
