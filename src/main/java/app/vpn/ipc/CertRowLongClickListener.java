/*
 * Opens a certificate's details on a long press: with no stored password it asks for one through
 * CertStore, and otherwise it shows the certificate directly while ignoring presses that come too
 * close together.
 */
package app.vpn.ipc;

import android.view.View;

import app.core2.CertStore;
import app.permission.PermissionHandler;
import app.util.ClickDebounce;

import download.cache.StorageManager;

public final class CertRowLongClickListener implements View.OnLongClickListener {
    public final CertListAdapter adapter;
    public final CertEntry mEntry;

    public CertRowLongClickListener(CertListAdapter adapter, CertEntry entry) {
        this.adapter = adapter;
        this.mEntry = entry;
    }

    @Override
    public boolean onLongClick(View view) {
        String alias = mEntry.alias;
        // certDir and the stored file name are joined with no separator added.
        String keyFile = (String) CertStore.getState().certDir + StorageManager.loggingInstance.getCertFile(alias);
        String certPassword = ((StorageManager) CertStore.getState().storage).getCertPassword(alias);
        CertListAdapter adapter = this.adapter;
        if (certPassword == null) {
            CertStore.getState().requestPassword(adapter.activity, alias, new PermissionHandler(this, keyFile));
        } else {
            long now = System.currentTimeMillis();
            // Shows the certificate when 800 ms or more have passed since the last accepted press,
            // or when the clock reads no later than that press. With the last press at 1000, a
            // press at 1500 is ignored and one at 1900 shows.
            if (0 >= now - ClickDebounce.lastClickTime || now - ClickDebounce.lastClickTime >= 800) {
                ClickDebounce.lastClickTime = now;
                CertListAdapter.showCertificate(adapter, alias, keyFile, certPassword);
            }
        }
        // Returning true consumes the long press, so the row's click listener does not also fire.
        return true;
    }
}
