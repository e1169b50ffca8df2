package app.vpn.ui;

import androidx.databinding.BaseObservable;

import app.auth.AuthAttribute;

import net.zenlevik.mobilenow.portal.LoginMultiSteps;

/**
 * Observable state of the multi-step login form. The three password fields start as six asterisks
 * rather than empty; the form starts visible and enabled, not loading and without an error.
 * Property ids: username 73, enabled 74, loading 53, error 48, checked 51, remember 20, domain 19,
 * visible 67, message 47, confirmPassword 46, server 50, newPassword 49, hint 52, password 45.
 */
public final class LoginFormState extends BaseObservable {
    public AuthAttribute newPasswordAttribute;
    public AuthAttribute passwordAttribute;
    public AuthAttribute confirmPasswordAttribute;
    public final LoginMultiSteps steps;
    public String message = "";
    public String password = "******";
    public String newPassword = "******";
    public String confirmPassword = "******";
    public String username = "";
    public String domain = "";
    public String server = "";
    public String hint = "";
    public boolean visible = true;
    public boolean enabled = true;
    public boolean loading = false;
    public boolean error = false;
    public boolean checked = false;
    public boolean remember = false;

    public LoginFormState(LoginMultiSteps loginMultiSteps) {
        this.steps = loginMultiSteps;
    }
}
