/*
 * Abstract base that holds the AboutViewModel that AboutBinding reads when it binds views and
 * handles clicks.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.vpn.ui.AboutViewModel;

public abstract class AboutBindingBase extends ViewDataBinding {
    public AboutViewModel model;

    public AboutBindingBase(Object component, View root, int localFieldsCount) {
        super(component, root, localFieldsCount);
    }
}
