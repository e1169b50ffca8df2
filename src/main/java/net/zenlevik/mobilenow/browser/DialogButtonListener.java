package net.zenlevik.mobilenow.browser;

import android.content.DialogInterface;

import app.rules.AlertAction;

/**
 * Dialog button whose action depends on kind. Kind 5 is the OK button of a client-verification
 * alert (target AlertAction): it closes the dialog and releases the rule thread waiting on it.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogButtonListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 5:
            default:
                dialog.dismiss();
                ((AlertAction) target).waiting = true;
                return;
        }
    }
}
