/*
 * Carries the add-account form's fields for data binding and keeps two pairs of options apart:
 * turning one switch on clears the flag of its partner. A new form starts on port 443 with SSL and
 * secure-only on, credentials unsaved, and LDAP, SMX and local DB off.
 */
package app.vpn.ui;

import androidx.databinding.BaseObservable;

import net.zenlevik.mobilenow.portal.AddNewAccount;
import net.zenlevik.mobilenow.portal.ShSwitchView;

import app.binding.SettingsBindingBase;

public final class AddAccountViewModel extends BaseObservable {
    public String address;
    public final AddNewAccount activity;
    public boolean ldapEnabled;
    public boolean localDbEnabled;
    public boolean saveCredentials;
    public boolean secureOnly;
    public String serverName;
    public boolean smxEnabled;
    public boolean sslEnabled;
    public String username;
    public String password;
    public String port;

    public AddAccountViewModel(AddNewAccount activity) {
        this.activity = activity;
        this.serverName = "";
        this.username = "";
        this.port = "443";
        this.address = "";
        this.password = "";
        this.sslEnabled = true;
        this.saveCredentials = false;
        this.ldapEnabled = false;
        this.secureOnly = true;
        this.smxEnabled = false;
        this.localDbEnabled = false;
    }

    /**
     * Acts only when a switch is turned on; turning one off changes nothing. If the grid pin
     * switch goes on while localDbEnabled is set, that flag is cleared and observers are notified;
     * the same holds for the web auth switch and smxEnabled. Each branch returns, so at most one
     * flag is cleared per call.
     */
    public final void onSwitchChanged(ShSwitchView view, boolean isChecked) {
        if (isChecked) {
            AddAccountViewModel viewModel = this.activity.formModel;
            SettingsBindingBase binding = this.activity.binding;
            if (view == binding.gridPinSwitch && viewModel.localDbEnabled) {
                this.localDbEnabled = false;
                this.notifyPropertyChanged(24);
                return;
            }
            if (view == binding.webAuthSwitch && viewModel.smxEnabled) {
                this.smxEnabled = false;
                this.notifyPropertyChanged(23);
                return;
            }
        }
    }

    public final void setPassword(String password) {
        this.password = password;
        notifyPropertyChanged(10);
    }
}
