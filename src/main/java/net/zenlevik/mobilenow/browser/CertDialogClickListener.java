package net.zenlevik.mobilenow.browser;

import android.content.DialogInterface;

/**
 * Cancel button of the certificate alias dialog: no alias, and the waiting PkcsInstallTask is
 * resumed so it ends without storing anything.
 */
public final class CertDialogClickListener implements DialogInterface.OnClickListener {
    public final AddCertActivity activity;
    public final int kind;

    public CertDialogClickListener(AddCertActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.pendingAlias = null;
        dialog.dismiss();
        synchronized (activity.lock) {
            activity.lock.notify();
        }
    }
}
