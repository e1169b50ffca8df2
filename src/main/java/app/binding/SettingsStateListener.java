package app.binding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.InverseBindingListener;

import app.vpn.ui.AddAccountViewModel;

/**
 * Same pattern as SettingsFieldListener for a second set of views. Any index other than 0 to 3
 * takes the certLabel branch.
 */
public final class SettingsStateListener implements InverseBindingListener {
	public final int index;
	public final AddAccountBinding binding;

	public SettingsStateListener(AddAccountBinding binding, int index) {
		this.index = index;
		this.binding = binding;
	}

	@Override
	public final void onChange() {
		int i = this.index;
		AddAccountBinding smxSwitch = this.binding;
		switch (i) {
			case 0:
				boolean r = smxSwitch.switchB.checked;
				AddAccountViewModel viewModel = smxSwitch.viewModel;
				if (viewModel != null) {
					viewModel.localDbEnabled = r;
					viewModel.notifyPropertyChanged(24);
				}
				return;
			case 1:
				boolean r2 = smxSwitch.speedTunnelSwitch.checked;
				AddAccountViewModel viewModel2 = smxSwitch.viewModel;
				if (viewModel2 != null) {
					viewModel2.saveCredentials = r2;
					viewModel2.notifyPropertyChanged(60);
				}
				return;
			case 2:
				boolean r5 = smxSwitch.autoLoginSwitch.checked;
				AddAccountViewModel viewModel5 = smxSwitch.viewModel;
				if (viewModel5 != null) {
					viewModel5.sslEnabled = r5;
					viewModel5.notifyPropertyChanged(25);
				}
				return;
			case 3:
				String F = TextViewBindingAdapter.getTextString(smxSwitch.portField);
				AddAccountViewModel viewModel3 = smxSwitch.viewModel;
				if (viewModel3 != null) {
					viewModel3.serverName = F;
					viewModel3.notifyPropertyChanged(73);
				}
				return;
			default:
				String F2 = TextViewBindingAdapter.getTextString(smxSwitch.certLabel);
				AddAccountViewModel viewModel4 = smxSwitch.viewModel;
				if (viewModel4 != null) {
					// The cert label goes through its setter; no property id is passed to o here.
					viewModel4.setPassword(F2);
				}
		}
	}
}
