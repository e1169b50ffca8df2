package app.binding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.InverseBindingListener;

import app.vpn.ui.AddAccountViewModel;

/**
 * Copies one view's value into viewModel when that view changes. index picks the view, and any
 * value other than 0 to 4, negatives included, takes the default branch. Each write is followed by
 * notifyPropertyChanged with that property's id.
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
		AddAccountBinding form = this.binding;
		switch (i) {
			case 0:
				boolean gridPin = form.gridPinSwitch.checked;
				AddAccountViewModel viewModel = form.viewModel;
				// With no viewModel the edit is dropped and notifyPropertyChanged is not called.
				if (viewModel != null) {
					viewModel.smxEnabled = gridPin;
					viewModel.notifyPropertyChanged(23);
				}
				return;
			case 1:
				String portalName = TextViewBindingAdapter.getTextString(form.portalNameField);
				AddAccountViewModel viewModel2 = form.viewModel;
				if (viewModel2 != null) {
					viewModel2.address = portalName;
					viewModel2.notifyPropertyChanged(72);
				}
				return;
			case 2:
				boolean showLoginWindow = form.showLoginWindowSwitch.checked;
				AddAccountViewModel viewModel3 = form.viewModel;
				if (viewModel3 != null) {
					viewModel3.ldapEnabled = showLoginWindow;
					viewModel3.notifyPropertyChanged(66);
				}
				return;
			case 3:
				String host = TextViewBindingAdapter.getTextString(form.hostField);
				AddAccountViewModel viewModel5 = form.viewModel;
				if (viewModel5 != null) {
					viewModel5.username = host;
					viewModel5.notifyPropertyChanged(28);
				}
				return;
			case 4:
				String portNumber = TextViewBindingAdapter.getTextString(form.portNumberField);
				AddAccountViewModel viewModel6 = form.viewModel;
				if (viewModel6 != null) {
					viewModel6.port = portNumber;
					viewModel6.notifyPropertyChanged(55);
				}
				return;
			default:
				boolean startVpn = form.startVpnSwitch.checked;
				AddAccountViewModel viewModel4 = form.viewModel;
				if (viewModel4 != null) {
					viewModel4.secureOnly = startVpn;
					viewModel4.notifyPropertyChanged(6);
				}
		}
	}
}
