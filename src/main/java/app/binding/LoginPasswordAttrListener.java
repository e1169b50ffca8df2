package app.binding;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.vpn.ui.LoginFormState;

/**
 * Copies a login password field into the form state when it changes: index 0 the new password
 * (newPasswordField, 49), 1 the password (passwordField, 45). With no form state the edit is dropped.
 */
public final class LoginPasswordAttrListener implements InverseBindingListener {
    public final int index;
    public final LoginStepsBinding binding;

    public LoginPasswordAttrListener(LoginStepsBinding binding, int index) {
        this.index = index;
        this.binding = binding;
    }

    @Override
    public final void onChange() {
        LoginStepsBinding b = this.binding;
        LoginFormState state = b.formState;
        if (this.index == 0) {
            String text = TextViewBindingAdapter.getTextString(b.newPasswordField);
            if (state != null) {
                state.newPassword = text;
                state.notifyPropertyChanged(49);
            }
            return;
        }
        String text = TextViewBindingAdapter.getTextString(b.passwordField);
        if (state != null) {
            state.password = text;
            state.notifyPropertyChanged(45);
        }
    }
}
