package app.binding;

import android.view.View;
import android.widget.EditText;

import app.auth.AuthAttribute;
import app.vpn.ui.LoginFormState;

/**
 * Focus callback of a login password field. The fields start with a masked placeholder; when the
 * user enters a field whose attribute is still unchanged, the placeholder is cleared so a new value
 * is typed. Kind 0 is the new-password field, 1 the confirm-password field, 2 the password field.
 */
public final class LoginFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public LoginFormState target;

    public LoginFocusListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        LoginFormState state = this.target;
        AuthAttribute attribute;
        switch (this.kind) {
            case 0:
                attribute = state.newPasswordAttribute;
                break;
            case 1:
                attribute = state.confirmPasswordAttribute;
                break;
            default:
                attribute = state.passwordAttribute;
                break;
        }
        if (hasFocus && (attribute == null || !attribute.changed)) {
            ((EditText) view).setText("");
        }
    }
}
