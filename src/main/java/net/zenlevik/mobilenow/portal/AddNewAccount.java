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

/**
 * Form for a new account, or for editing a stored one when the intent carries a "user_id" extra.
 */
public class AddNewAccount extends BaseActivity {

    private static final int requestCodeCert = 99;
    public final AddAccountViewModel formModel = new AddAccountViewModel(this);
    public SettingsBindingBase binding;
    public PasswordStore passwordStore;
    public StorageManager accountManager;
    public long userId;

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
        // Only results for requestCodeCert (99) are handled. Result 100 puts the returned "alias"
        // into the password field, 101 clears it, and any other result leaves it unchanged.
        if (requestCode == requestCodeCert) {
            AddAccountViewModel m = formModel;
            if (resultCode == 100) {
                String alias = data.getStringExtra("alias");
                m.setPassword(alias);
            }
            if (resultCode == 101) {
                m.setPassword("");
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordStore = PasswordStore.instance;
        // The int extra is widened to long. The default -1 means a new account is being added.
        userId = getIntent().getIntExtra("user_id", -1);

        accountManager = StorageManager.instance;

        binding = (SettingsBindingBase) DataBindingUtil
                .setContentView(this, R.layout.addaccount);
        AddAccountViewModel m = formModel;
        AddAccountBinding mBinding = (AddAccountBinding) binding;
        mBinding.updateRegistration(0, m);
        mBinding.viewModel = m;
        synchronized (mBinding) {
            mBinding.dirtyFlags |= (long) 0x1L;
        }
        mBinding.notifyPropertyChanged(76);
        mBinding.requestRebind();
        // Edit mode fills every field from the stored account and locks portalNameField so it cannot be
        // changed. When the lookup returns null, VpnState.currentAccount is still set to null and
        // the form stays empty.
        if (userId != -1) {
            AccountInfo account = accountManager.getAccount(userId);
            VpnState.currentAccount = account;
            if (account != null) {
                m.username = AppUtils.dropLastSegment(account.address);
                m.notifyPropertyChanged(28);
                m.serverName = account.userName;
                m.notifyPropertyChanged(73);
                m.address = account.portalName;
                m.notifyPropertyChanged(72);
                // The numeric port is turned into text for the form field.
                m.port = String.valueOf(account.port);
                m.notifyPropertyChanged(55);
                m.setPassword(account.certAlias);
                m.secureOnly = account.startVpn;
                m.notifyPropertyChanged(6);
                m.saveCredentials = account.savePassword;
                m.notifyPropertyChanged(60);
                m.ldapEnabled = account.showLoginWindow;
                m.notifyPropertyChanged(66);
                m.sslEnabled = account.enableWebSso;
                m.notifyPropertyChanged(25);
                m.smxEnabled = account.enableSyferlock;
                m.notifyPropertyChanged(23);
                m.localDbEnabled = account.enableWebAuth;
                m.notifyPropertyChanged(24);

                binding.portalNameField.setEnabled(false);
                binding.portalNameField.setTextColor(getResources().getColor(R.color.background_gray));
            }
        } else {
            // set focus
            binding.portalNameField.requestFocus();
            // New accounts only: focus goes to the first field and the keyboard is offered
            // implicitly.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(binding.portalNameField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String alias = intent.getStringExtra("alias");
        AddAccountViewModel m = formModel;
        m.setPassword(alias);
    }

    @Override
    public final void onResume() {
        super.onResume();
        String alias;
        AddAccountViewModel m = formModel;
        alias = m.password.trim();
        if (StorageManager.instance.getCertFile(alias.trim()) == null) {
            // The stored certificate is gone, so clear the alias of this account
            StorageManager storage = StorageManager.instance;
            long id = userId;
            // The write is made while holding the storage monitor. A failure is only logged, and
            // the field is still cleared afterwards.
            synchronized (storage) {
                try {
                    ((DatabaseHelper) storage.dataRoot).getWritableDatabase()
                            .execSQL("UPDATE accounts SET certalias='" + StorageManager.escapeQuotes("") + "' WHERE userId='" + id + "'");
                } catch (Exception e) {
                    Log.e("Global", "" + e.getMessage());
                }
            }
            m.setPassword("");
        }
    }

}
