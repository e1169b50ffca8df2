/*
 * Copies one form view's value back into the AddAccountViewModel when that view reports a change.
 * index picks the view: 0 the web auth switch, 1 the save password switch, 2 the web SSO switch, 3
 * the user name field, and any other value, negatives included, the cert label. Each value goes
 * into a view model field followed by notifyPropertyChanged with that field's id. A null viewModel
 * drops the value.
 */
package app.binding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.InverseBindingListener;

import app.vpn.ui.AddAccountViewModel;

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
		AddAccountBinding form = this.binding;
		// Every case returns or ends the switch, so exactly one view is read per call.
		switch (i) {
			case 0:
				boolean webAuth = form.webAuthSwitch.checked;
				AddAccountViewModel viewModel = form.viewModel;
				if (viewModel != null) {
					viewModel.localDbEnabled = webAuth;
					viewModel.notifyPropertyChanged(24);
				}
				return;
			case 1:
				boolean savePassword = form.savePasswordSwitch.checked;
				AddAccountViewModel viewModel2 = form.viewModel;
				if (viewModel2 != null) {
					viewModel2.saveCredentials = savePassword;
					viewModel2.notifyPropertyChanged(60);
				}
				return;
			case 2:
				boolean webSso = form.webSsoSwitch.checked;
				AddAccountViewModel viewModel5 = form.viewModel;
				if (viewModel5 != null) {
					viewModel5.sslEnabled = webSso;
					viewModel5.notifyPropertyChanged(25);
				}
				return;
			case 3:
				String userName = TextViewBindingAdapter.getTextString(form.userNameField);
				AddAccountViewModel viewModel3 = form.viewModel;
				if (viewModel3 != null) {
					viewModel3.serverName = userName;
					viewModel3.notifyPropertyChanged(73);
				}
				return;
			default:
				String certAlias = TextViewBindingAdapter.getTextString(form.certLabel);
				AddAccountViewModel viewModel4 = form.viewModel;
				if (viewModel4 != null) {
					// The cert label goes through its setter; no property id is passed to notifyPropertyChanged here.
					viewModel4.setPassword(certAlias);
				}
		}
	}
}
