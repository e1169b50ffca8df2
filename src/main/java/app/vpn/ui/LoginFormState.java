package app.vpn.ui;

import androidx.databinding.BaseObservable;

import app.auth.AuthAttribute;

import net.zenlevik.mobilenow.portal.LoginMultiSteps;

/**
 * Observable state of the multi-step login form. The three password fields start as six asterisks
 * rather than empty; the form starts visible and enabled, not loading and without an error.
 */
public final class LoginFormState extends BaseObservable {
    public AuthAttribute codeField;
    public AuthAttribute passwordField;
    public AuthAttribute confirmField;
    public final LoginMultiSteps steps;
    public String message = "";
    public String code = "******";
    public String newPassword = "******";
    public String confirmPassword = "******";
    public String title = "";
    public String header = "";
    public String subheader = "";
    public String subtitle = "";
    public boolean visible = true;
    public boolean enabled = true;
    public boolean loading = false;
    public boolean error = false;
    public boolean codeVisible = false;
    public boolean confirmVisible = false;

    public LoginFormState(LoginMultiSteps loginMultiSteps) {
        this.steps = loginMultiSteps;
    }
}
