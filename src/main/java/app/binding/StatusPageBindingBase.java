package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.vpn.ui.StatusViewModel;

/**
 * Base for bindings of StatusViewModel; the arguments pass straight to ViewDataBinding.
 */
public abstract class StatusPageBindingBase extends ViewDataBinding {
    public StatusViewModel viewModel;

    public StatusPageBindingBase(Object component, View root, int localFieldsCount) {
        super(component, root, localFieldsCount);
    }
}
