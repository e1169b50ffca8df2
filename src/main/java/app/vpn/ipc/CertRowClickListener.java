/*
 * Handles taps on a certificate row: kind 0 makes its entry the only selection, and any other kind
 * asks for confirmation in a dialog.
 */
package app.vpn.ipc;

import android.view.View;

import app.vpn.ui.AppAlertDialogBuilder;

import net.zenlevik.mobilenow.browser.DialogActionListener;
import net.zenlevik.mobilenow.browser.DialogCancelListener;
import net.zenlevik.mobilenow.browser.R;

public final class CertRowClickListener implements View.OnClickListener {
    public final CertListAdapter adapter;
    public final CertEntry mEntry;
    public final int kind;

    public CertRowClickListener(CertListAdapter adapter, CertEntry entry, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.mEntry = entry;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // Clearing runs under the adapter's lock, the same lock getView and
                // getSelectedAlias hold while reading the flags.
                synchronized (adapter) {
                    for (int i = 0; i < adapter.entries.size(); i++) {
                        ((CertEntry) adapter.entries.get(i)).selected = false;
                    }
                }
                mEntry.selected = true;
                // Redraws the rows so that every radio button reflects the new flags.
                adapter.notifyDataSetChanged();
                break;
            default:
                AppAlertDialogBuilder builder = new AppAlertDialogBuilder(adapter.activity);
                builder.setTitle(R.string.import_cert_title);
                builder.setMessage(R.string.dialog_cert_confirm);
                // This listener itself is handed to the OK action, and nothing about the entry
                // changes in this method until a button is handled elsewhere.
                builder.setPositiveButton(R.string.button_ok, new DialogActionListener(7, this));
                builder.setNegativeButton(R.string.dialog_cancel,new DialogCancelListener(4));
                builder.show();
                break;
        }
    }
}
