package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.vpn.ui.ConnectionViewModel2;

/**
 * Base for bindings of ConnectionViewModel2; the arguments pass straight to ViewDataBinding.
 */
public abstract class BaseViewBinding extends ViewDataBinding {
    public ConnectionViewModel2 viewModel;

    public BaseViewBinding(Object component, View root, int localFieldsCount) {
        super(component, root, localFieldsCount);
    }
}
