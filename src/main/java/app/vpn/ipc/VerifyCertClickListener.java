/*
 * Click handler for the buttons of a certificate-verification prompt, with the behaviour chosen by
 * the action code. Action 0 marks a connect as pending, closes the dialog and shows the login info
 * again. If the checkbox is ticked, it also turns off certificate verification for the account,
 * both in memory and in the accounts table. Any other action only closes the dialog.
 */
package app.vpn.ipc;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import app.account.AccountInfo;
import app.core2.DatabaseHelper;
import vpn.sdk.VpnState;
import download.cache.StorageManager;
import app.vpn.ui.PortalVpnListener;

public final class VerifyCertClickListener implements View.OnClickListener {
    public final int action;
    public final PortalVpnListener owner;

    public VerifyCertClickListener(PortalVpnListener portalVpnListener, int action) {
        this.action = action;
        this.owner = portalVpnListener;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                PortalVpnListener portalVpnListener = this.owner;
                portalVpnListener.connectPending = true;
                Dialog dialog = portalVpnListener.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                portalVpnListener.showLoginInfo(portalVpnListener.loginAccount, true);
                if (this.owner.checkBox.isChecked()) {
                    AccountInfo account = this.owner.loginAccount;
                    account.verifyCert = false;
                    StorageManager loggingInstance = StorageManager.loggingInstance;
                    String accountHost = account.address;
                    // The row key is the address plus the current portal port, e.g. address a.b
                    // with port 443 gives a.b:443. The port comes from the SDK state, not from the
                    // account, and is 0 when unset.
                    String host = accountHost + ":" + VpnState.getPortalPort();
                    Log.i("Global", "saveVerifyCert host: " + host);
                    // Locking on the shared StorageManager orders this write with other code that
                    // synchronizes on the same instance. A failed update is only logged, and the
                    // in-memory flag stays cleared.
                    synchronized (loggingInstance) {
                        try {
                            android.database.sqlite.SQLiteDatabase writableDatabase = ((DatabaseHelper) loggingInstance.dataRoot).getWritableDatabase();
                            writableDatabase.execSQL("UPDATE accounts SET verify_cert= 0 WHERE url=?", new Object[]{host});
                        } catch (Exception e) {
                            Log.e("Global", "saveVerifyCert " + e.getMessage());
                        }
                    }
                    return;
                }
                return;
            default:
                Dialog dialog2 = this.owner.dialog;
                if (dialog2 != null) {
                    dialog2.dismiss();
                    return;
                }
                return;
        }
    }
}
