/*
 * Handles the yes and no buttons of the PromptUserAction dialog: mode 0 handles no and any other
 * mode handles yes. Each click logs the label with the chosen value, writes an audit entry and
 * stores the value under the prompt's paramName in the shared parameter cache. It then dismisses
 * the dialog and interrupts the waiting rule thread. The interrupt releases the prompt's polling
 * loop, so it comes after the value is stored, and the released rule can read that value.
 */
package app.rules;

import android.content.DialogInterface;

import download.cache.StorageManager;

import vpn.sdk.VpnState;

public final class VerifyDialogClickListener implements DialogInterface.OnClickListener {
    public final Thread thread;
    public final PromptUserAction prompt;
    public final StorageManager logger;
    public final int mode;

    public VerifyDialogClickListener(PromptUserAction prompt,
                                     StorageManager logger,
                                     Thread thread,
                                     int mode) {
        this.mode = mode;
        this.prompt = prompt;
        this.logger = logger;
        this.thread = thread;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                onNoClick(dialog, which);
                break;
            default:
                onYesClick(dialog, which);
                break;
        }
    }

    private void onYesClick(DialogInterface dialog, int which) {
        String msg = "";
        Thread thread = this.thread;
        PromptUserAction prompt = this.prompt;
        StorageManager logger = this.logger;
        {
            String label = prompt.label;
            String yesValue = prompt.yesValue;
            // The message is the label, a space and then the value; a null label is printed as
            // "null".
            msg = (label + " " + yesValue);
            logger.writeLog(4, msg);
            // Yes and no use different audit event codes, so the two answers can be told apart in
            // the audit log.
            VpnState.writeAuditLog(6, 10010, "Client Verification: " + msg);
            String paramNameToSet = prompt.paramName;
            // With a null paramName nothing is stored, but the log entry, dismiss and interrupt
            // still happen. A null value would be stored as the text "null".
            if (paramNameToSet != null) {
                RuleDocument.cache.put(paramNameToSet, String.valueOf(yesValue));
            }
        }
        dialog.dismiss();
        thread.interrupt();
    }

    private void onNoClick(DialogInterface dialog, int which) {
        String msg = "";
        Thread thread = this.thread;
        PromptUserAction prompt = this.prompt;
        StorageManager logger = this.logger;
        {
            String label = prompt.label;
            String noValue = prompt.noValue;
            msg = (label + " " + noValue);
            logger.writeLog(4, msg);
            // This uses the no answer's own audit code; the message, storing and release work as
            // in the yes path.
            VpnState.writeAuditLog(6, 10011, "Client Verification: " + msg);
            String paramNameToSet = prompt.paramName;
            if (paramNameToSet != null) {
                RuleDocument.cache.put(paramNameToSet, String.valueOf(noValue));
            }
        }
        dialog.dismiss();
        thread.interrupt();
    }
}
