package app.vpn.ipc;

import android.content.DialogInterface;
import android.widget.CheckBox;

import net.zenlevik.mobilenow.browser.ConfirmClickListener;

import download.cache.StorageManager;

/**
 * Kind 0 stores a null password for dialog.alias; any other kind sets the checkbox back to
 * checked. Both kinds dismiss the dialog.
 */
public final class CertDialogClickListener implements DialogInterface.OnClickListener {
    public final ConfirmClickListener dialog;
    public final int kind;

    public CertDialogClickListener(ConfirmClickListener dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        switch (kind) {
            case 0:
                StorageManager.loggingInstance.setCertPassword((String) dialog.alias, null);
                arg0.dismiss();
                return;
            default:
                ((CheckBox) dialog.checkBox).setChecked(true);
                arg0.dismiss();
        }
    }
}
