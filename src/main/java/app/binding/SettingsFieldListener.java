package app.binding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.InverseBindingListener;

import app.vpn.ui.AddAccountViewModel;

/**
 * Copies one view's value into viewModel when that view changes. index picks the view, and any
 * value other than 0 to 4, negatives included, takes the default branch. Each write is followed by
 * o with that property's id.
 */
public final class SettingsFieldListener implements InverseBindingListener {
	public final int index;
	public final AddAccountBinding binding;

	public SettingsFieldListener(AddAccountBinding binding, int index) {
		this.index = index;
		this.binding = binding;
	}

	@Override
	public final void onChange() {
		int i = this.index;
		AddAccountBinding smxSwitch = this.binding;
		switch (i) {
			case 0:
				boolean r = smxSwitch.switchA.checked;
				AddAccountViewModel viewModel = smxSwitch.viewModel;
				// With no viewModel the edit is dropped and o is not called.
				if (viewModel != null) {
					viewModel.smxEnabled = r;
					viewModel.notifyPropertyChanged(23);
				}
				return;
			case 1:
				String F = TextViewBindingAdapter.getTextString(smxSwitch.inputField);
				AddAccountViewModel viewModel2 = smxSwitch.viewModel;
				if (viewModel2 != null) {
					viewModel2.address = F;
					viewModel2.notifyPropertyChanged(72);
				}
				return;
			case 2:
				boolean r8 = smxSwitch.encryptSwitch.checked;
				AddAccountViewModel viewModel8 = smxSwitch.viewModel;
				if (viewModel8 != null) {
					viewModel8.ldapEnabled = r8;
					viewModel8.notifyPropertyChanged(66);
				}
				return;
			case 3:
				String F2 = TextViewBindingAdapter.getTextString(smxSwitch.hostField);
				AddAccountViewModel viewModel2_2 = smxSwitch.viewModel;
				if (viewModel2_2 != null) {
					viewModel2_2.username = F2;
					viewModel2_2.notifyPropertyChanged(28);
				}
				return;
			case 4:
				String F3 = TextViewBindingAdapter.getTextString(smxSwitch.userField);
				AddAccountViewModel viewModel2_3 = smxSwitch.viewModel;
				if (viewModel2_3 != null) {
					viewModel2_3.port = F3;
					viewModel2_3.notifyPropertyChanged(55);
				}
				return;
			default:
				boolean r10 = smxSwitch.syferlockSwitch.checked;
				AddAccountViewModel viewModel4 = smxSwitch.viewModel;
				if (viewModel4 != null) {
					viewModel4.secureOnly = r10;
					viewModel4.notifyPropertyChanged(6);
				}
		}
	}
}
