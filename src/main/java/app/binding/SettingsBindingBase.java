/*
 * Holds the views and view model shared by an account-form binding: a name text field, two
 * switches and the AddAccountViewModel that subclasses read and write.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

import app.vpn.ui.AddAccountViewModel;
import net.zenlevik.mobilenow.portal.ShSwitchView;

public abstract class SettingsBindingBase extends ViewDataBinding {
	public final EditText portalNameField;
	public final ShSwitchView gridPinSwitch;
	public final ShSwitchView webAuthSwitch;
	public AddAccountViewModel viewModel;

	public SettingsBindingBase(View view, EditText portalNameField, ShSwitchView gridPinSwitch,
							   ShSwitchView webAuthSwitch) {
		// 1 is the number of observable fields this binding tracks.
		super(null, view, 1);
		this.portalNameField = portalNameField;
		this.gridPinSwitch = gridPinSwitch;
		this.webAuthSwitch = webAuthSwitch;
	}
}
