/*
 * Shows an alert dialog builder when run. Kind 0 shows it as is; any other kind first adds a
 * Cancel negative button with no listener.
 */
package app.applist;

import app.vpn.ui.AppAlertDialogBuilder;
import net.zenlevik.mobilenow.R;

public final class NotifyRunnable implements Runnable {

    public final AppAlertDialogBuilder owner;

    public NotifyRunnable(AppAlertDialogBuilder builder, int kind) {
        this.kind = kind;
        this.owner = builder;
    }

    @Override
    public final void run() {

        switch (this.kind) {

            case 0:
                this.owner.show();
                return;

            default:
                AppAlertDialogBuilder alertDialogBuilder = this.owner;
                // With a null listener, the Cancel button only dismisses the dialog.
                alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                alertDialogBuilder.show();
                return;
        }
    }

    public final int kind;
}
