package app.binding;

import androidx.databinding.adapters.TextViewBindingAdapter;

import app.auth.AuthAttribute;
import app.vpn.ui.LoginFormState;

/**
 * Text-change callback of a login password field: marks the field's attribute changed once the
 * text differs from the attribute's configured value. Kind 0 is the confirm-password field, kind 1
 * the new-password field (the password field itself uses IconCacheBrowser kind 13).
 */
public final class LoginTextWatcher implements TextViewBindingAdapter.OnTextChanged {
    public final int kind;
    public LoginFormState target;

    public LoginTextWatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        LoginFormState state = this.target;
        AuthAttribute attribute = this.kind == 0 ? state.confirmPasswordAttribute : state.newPasswordAttribute;
        if (attribute != null && !s.toString().equals(attribute.value)) {
            attribute.changed = true;
        }
    }
}
