package app.binding;

import android.view.View;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

import app.vpn.ui.AddAccountViewModel;
import net.zenlevik.mobilenow.portal.ShSwitchView;

/**
 * Shared views for the account settings form. viewModel stays null until set, and the listeners
 * drop edits while it is null.
 */
public abstract class SettingsBindingBase extends ViewDataBinding {
	public final EditText inputField;
	public final ShSwitchView switchA;
	public final ShSwitchView switchB;
	public AddAccountViewModel viewModel;

	public SettingsBindingBase(View view, EditText editText, ShSwitchView switch_view,
							   ShSwitchView switch_view2) {
		super(null, view, 1);
		this.inputField = editText;
		this.switchA = switch_view;
		this.switchB = switch_view2;
	}
}
