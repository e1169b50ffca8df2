/*
 * Abstract binding that holds the audio-mode list, the quick-login layout and the finger and
 * gesture switches, together with a LoginSwitchHandler model. SettingsScreenBinding extends it and
 * supplies these views.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.databinding.ViewDataBinding;

import app.vpn.ui.LoginSwitchHandler;
import net.zenlevik.mobilenow.portal.ShSwitchView;

public abstract class BaseSwitchPairBinding extends ViewDataBinding {
    public final LinearLayout quickLoginLayout;
    public final ListView audioModeList;
    public final ShSwitchView fingerSwitch;
    public final ShSwitchView gestureSwitch;
    public LoginSwitchHandler viewModel;

    /**
     * The list comes before the layout in this signature, so subclasses must pass their arguments
     * in this order.
     */
    public BaseSwitchPairBinding(View root, ListView audioModeList, LinearLayout quickLoginLayout, ShSwitchView fingerSwitch, ShSwitchView gestureSwitch) {
        super(null, root, 1);
        this.audioModeList = audioModeList;
        this.quickLoginLayout = quickLoginLayout;
        this.fingerSwitch = fingerSwitch;
        this.gestureSwitch = gestureSwitch;
    }
}
