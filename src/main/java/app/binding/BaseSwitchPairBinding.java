package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.databinding.ViewDataBinding;

import app.vpn.ui.LoginSwitchHandler;
import net.zenlevik.mobilenow.portal.ShSwitchView;

/**
 * Holds the views the subclass pulls from its bindings array and passes up. viewModel may be null,
 * and the subclass checks it before every use.
 */
public abstract class BaseSwitchPairBinding extends ViewDataBinding {
    public final LinearLayout container;
    public final ListView itemList;
    public final ShSwitchView firstSwitch;
    public final ShSwitchView secondSwitch;
    public LoginSwitchHandler viewModel;

    public BaseSwitchPairBinding(View root, ListView itemList, LinearLayout container, ShSwitchView firstSwitch, ShSwitchView secondSwitch) {
        super(null, root, 1);
        this.itemList = itemList;
        this.container = container;
        this.firstSwitch = firstSwitch;
        this.secondSwitch = secondSwitch;
    }
}
