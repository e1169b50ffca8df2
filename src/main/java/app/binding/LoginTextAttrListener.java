/*
 * Keeps the login form state in step with its text views by copying edited text back into it. Each
 * listener instance is fixed to one field by the index it was built with. On every change it reads
 * that field's text from the binding and stores it in the matching LoginFormState property. It
 * then raises that property's id so observers of the state refresh.
 */
package app.binding;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.vpn.ui.LoginFormState;

/**
 * Copies a login text field into the form state when it changes: index 0 the user name (73),
 * 1 the domain (19), 2 the confirm password (46). With no form state the edit is dropped.
 */
public final class LoginTextAttrListener implements InverseBindingListener {
    public final int index;
    public final LoginStepsBinding binding;

    public LoginTextAttrListener(LoginStepsBinding binding, int index) {
        this.index = index;
        this.binding = binding;
    }

    @Override
    public final void onChange() {
        LoginStepsBinding b = this.binding;
        LoginFormState state = b.formState;
        // An index other than 0 or 1 takes the default branch, so an index of 5 writes the
        // confirm-password field rather than failing.
        switch (this.index) {
            case 0: {
                String text = TextViewBindingAdapter.getTextString(b.usernameField);
                if (state != null) {
                    state.username = text;
                    state.notifyPropertyChanged(73);
                }
                return;
            }
            case 1: {
                String text = TextViewBindingAdapter.getTextString(b.domainField);
                if (state != null) {
                    state.domain = text;
                    state.notifyPropertyChanged(19);
                }
                return;
            }
            default: {
                String text = TextViewBindingAdapter.getTextString(b.confirmPasswordField);
                if (state != null) {
                    state.confirmPassword = text;
                    state.notifyPropertyChanged(46);
                }
            }
        }
    }
}
