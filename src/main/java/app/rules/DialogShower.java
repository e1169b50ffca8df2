/*
 * A Runnable posted to the UI thread that shows a prepared dialog, unless the activity is already
 * finishing. The alert mode and the prompt mode take separate paths, but both do the same check
 * and show.
 */
package app.rules;

import android.app.Activity;

import app.vpn.ui.AppAlertDialogBuilder;

public final class DialogShower implements Runnable {
    public final Activity activity;
    public final AppAlertDialogBuilder dialog;
    public final int mode;

    public DialogShower(Activity activity,
                        AppAlertDialogBuilder dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                showAlert();
                break;
            default:
                showPrompt();
                break;
        }
    }

    private void showAlert() {
        // Skipping a finishing activity avoids showing a dialog whose window is being torn down.
        if (!this.activity.isFinishing()) {
            dialog.show();
        }
    }

    private void showPrompt() {
        if (!this.activity.isFinishing()) {
            dialog.show();
        }
    }
}
