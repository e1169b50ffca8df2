package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.databinding.ViewDataBinding;

import app.vpn.ui.LoginFormState;

/**
 * Base of the login step binding: the user-name field and the auth-method spinner, which
 * LoginMultiSteps reads directly, and the LoginFormState the form shows.
 */
public abstract class LoginStepsBindingBase extends ViewDataBinding {
    public final EditText usernameField;
    public final Spinner methodSpinner;
    public LoginFormState formState;

    public LoginStepsBindingBase(View view, EditText usernameField, Spinner methodSpinner) {
        super(null, view, 1);
        this.usernameField = usernameField;
        this.methodSpinner = methodSpinner;
    }
}
