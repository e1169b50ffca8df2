package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.vpn.ui.ConnectionViewModel;
import net.zenlevik.mobilenow.portal.ShSwitchView;

/**
 * Holds the views the subclass pulls from its bindings array and passes up. viewModel may be null;
 * the subclass's click and binding code both check it.
 */
public abstract class BaseSwitchBinding extends ViewDataBinding {
    public final ListView firstList;
    public final ImageView iconView;
    public final ListView secondList;
    public final TextView titleText;
    public final ShSwitchView switchView;
    public ConnectionViewModel viewModel;

    public BaseSwitchBinding(View root, ListView firstList, ImageView iconView, ListView secondList, TextView titleText, ShSwitchView switchView) {
        super(null, root, 1);
        this.firstList = firstList;
        this.iconView = iconView;
        this.secondList = secondList;
        this.titleText = titleText;
        this.switchView = switchView;
    }
}
