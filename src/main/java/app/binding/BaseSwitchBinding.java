/*
 * Abstract binding that holds two list views, an icon, a title and a switch view, together with a
 * ConnectionViewModel; a subclass fills it from its own view mapping.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.vpn.ui.ConnectionViewModel;
import net.zenlevik.mobilenow.portal.ShSwitchView;

public abstract class BaseSwitchBinding extends ViewDataBinding {
    public final ListView accessList;
    public final ImageView iconView;
    public final ListView appList;
    public final TextView titleText;
    public final ShSwitchView switchView;
    public ConnectionViewModel viewModel;

    public BaseSwitchBinding(View root, ListView accessList, ImageView iconView, ListView appList, TextView titleText, ShSwitchView switchView) {
        // Passes no component and one local field to ViewDataBinding, and stores the views exactly
        // as given.
        super(null, root, 1);
        this.accessList = accessList;
        this.iconView = iconView;
        this.appList = appList;
        this.titleText = titleText;
        this.switchView = switchView;
    }
}
