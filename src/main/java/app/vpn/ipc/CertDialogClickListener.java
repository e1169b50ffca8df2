package app.vpn.ipc;

import android.content.DialogInterface;
import android.widget.CheckBox;

import net.zenlevik.mobilenow.browser.ConfirmClickListener;

import download.cache.StorageManager;

/**
 * Kind 0 stores a null password for confirmListener.alias; any other kind sets the checkbox back to
 * checked. Both kinds dismiss the prompt.
 */
public final class CertDialogClickListener implements DialogInterface.OnClickListener {
    public final ConfirmClickListener confirmListener;
    public final int kind;

    public CertDialogClickListener(ConfirmClickListener confirmListener, int kind) {
        this.kind = kind;
        this.confirmListener = confirmListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                StorageManager.loggingInstance.setCertPassword((String) confirmListener.alias, null);
                dialogInterface.dismiss();
                return;
            default:
                ((CheckBox) confirmListener.checkBox).setChecked(true);
                dialogInterface.dismiss();
        }
    }
}
