/*
 * Creates or edits an account through an AddAccountViewModel bound to the addaccount layout.
 * onCreate reads a user_id extra; when one is present it loads the stored AccountInfo, publishes
 * it to VpnState.currentAccount and copies its fields into the form, and otherwise it focuses the
 * portal name field and asks for the keyboard. A certificate alias comes back through
 * onActivityResult or onNewIntent and is stored with setPassword. onResume clears that alias, in
 * the form and in the accounts table, when StorageManager has no certificate file for it.
 */
package net.zenlevik.mobilenow.portal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import androidx.databinding.DataBindingUtil;

import app.binding.AddAccountBinding;
import app.binding.SettingsBindingBase;
import download.cache.StorageManager;
import app.core2.DatabaseHelper;
import app.core.AppUtils;
import net.zenlevik.mobilenow.base.BaseActivity;
import app.account.AccountInfo;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.data.PasswordStore;
import vpn.sdk.VpnState;
import app.vpn.ui.AddAccountViewModel;
import app.vpn.ui.AppAlertDialogBuilder;

public class AddNewAccount extends BaseActivity {

    /**
     * onActivityResult acts only on results carrying this request code; all other results are
     * ignored.
     */
    private static final int requestCodeCert = 99;
    public final AddAccountViewModel formModel = new AddAccountViewModel(this);
    public SettingsBindingBase binding;
    public PasswordStore passwordStore;
    public StorageManager accountManager;
    /**
     * Holds the user_id extra, or -1 when none was passed; -1 selects the new-account path in
     * onCreate and is also the id that onResume's update targets.
     */
    public long userId;

    /**
     * The title is always the add-account error title and the message comes from resId; the OK
     * button gets no listener.
     */
    public final void showErrorDialog(int resId) {
        String title = getString(R.string.addaccount_error_dialog_title);
        String content = getString(resId);
        AppAlertDialogBuilder dialogBuilder = new AppAlertDialogBuilder(this);
        dialogBuilder.viewModel.setTitle(title.toString());
        dialogBuilder.setMessage(content);
        dialogBuilder.setPositiveButton(R.string.button_ok, null);
        dialogBuilder.show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestCodeCert) {
            AddAccountViewModel accountForm = formModel;
            // Result 100 copies the "alias" extra into the form and 101 blanks it; any other
            // result code leaves the form unchanged.
            if (resultCode == 100) {
                String alias = data.getStringExtra("alias");
                accountForm.setPassword(alias);
            }
            if (resultCode == 101) {
                accountForm.setPassword("");
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordStore = PasswordStore.instance;
        userId = getIntent().getIntExtra("user_id", -1);

        accountManager = StorageManager.instance;

        binding = (SettingsBindingBase) DataBindingUtil
                .setContentView(this, R.layout.addaccount);
        AddAccountViewModel accountForm = formModel;
        AddAccountBinding formBinding = (AddAccountBinding) binding;
        // The model is registered, marked dirty and rebound before the account fields are filled,
        // so each later notifyPropertyChanged updates a view that is already bound.
        formBinding.updateRegistration(0, accountForm);
        formBinding.viewModel = accountForm;
        synchronized (formBinding) {
            formBinding.dirtyFlags |= 0x1L;
        }
        formBinding.notifyPropertyChanged(76);
        formBinding.requestRebind();
        // Edit mode fills every field from the stored account and locks portalNameField so it cannot be
        // changed. When the lookup returns null, VpnState.currentAccount is still set to null and
        // the form stays empty.
        if (userId != -1) {
            AccountInfo account = accountManager.getAccount(userId);
            VpnState.currentAccount = account;
            if (account != null) {
                // The stored address loses its last segment through dropLastSegment before it
                // becomes username; each field below is set and then announced under its own
                // property id.
                accountForm.username = AppUtils.dropLastSegment(account.address);
                accountForm.notifyPropertyChanged(28);
                accountForm.serverName = account.userName;
                accountForm.notifyPropertyChanged(73);
                accountForm.address = account.portalName;
                accountForm.notifyPropertyChanged(72);
                accountForm.port = String.valueOf(account.port);
                accountForm.notifyPropertyChanged(55);
                // The certificate alias goes through setPassword, the same setter used by
                // onActivityResult and onNewIntent.
                accountForm.setPassword(account.certAlias);
                accountForm.secureOnly = account.startVpn;
                accountForm.notifyPropertyChanged(6);
                accountForm.saveCredentials = account.savePassword;
                accountForm.notifyPropertyChanged(60);
                accountForm.ldapEnabled = account.showLoginWindow;
                accountForm.notifyPropertyChanged(66);
                accountForm.sslEnabled = account.enableWebSso;
                accountForm.notifyPropertyChanged(25);
                accountForm.smxEnabled = account.enableSyferlock;
                accountForm.notifyPropertyChanged(23);
                accountForm.localDbEnabled = account.enableWebAuth;
                accountForm.notifyPropertyChanged(24);

                binding.portalNameField.setEnabled(false);
                binding.portalNameField.setTextColor(getResources().getColor(R.color.background_gray));
            }
        } else {
            // set focus
            binding.portalNameField.requestFocus();
            // requestFocus alone does not open the keyboard; showSoftInput with SHOW_IMPLICIT asks
            // the input method to show it for portalNameField.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(binding.portalNameField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing alias extra passes null to setPassword.
        String alias = intent.getStringExtra("alias");
        AddAccountViewModel accountForm = formModel;
        accountForm.setPassword(alias);
    }

    @Override
    public final void onResume() {
        super.onResume();
        String alias;
        AddAccountViewModel accountForm = formModel;
        // onResume follows onActivityResult and onNewIntent in the activity lifecycle, so the
        // alias checked here is the one just delivered.
        alias = accountForm.password.trim();
        if (StorageManager.instance.getCertFile(alias.trim()) == null) {
            // The stored certificate is gone, so clear the alias of this account
            StorageManager storage = StorageManager.instance;
            // For a new account this is -1, so the update targets userId '-1'.
            long id = userId;
            // The update runs under the StorageManager instance's lock; any exception is logged
            // and the form alias is still cleared below.
            synchronized (storage) {
                try {
                    ((DatabaseHelper) storage.dataRoot).getWritableDatabase()
                            .execSQL("UPDATE accounts SET certalias='" + StorageManager.escapeQuotes("") + "' WHERE userId='" + id + "'");
                } catch (Exception e) {
                    Log.e("Global", "" + e.getMessage());
                }
            }
            accountForm.setPassword("");
        }
    }

}
