/*
 * Click handler that reports a dialog choice to a ResultListener. Action 0 closes the shared
 * agreement dialog and reports 0; any other action reports 1.
 */
package app.vpn.ui;

import android.app.Dialog;
import android.view.View;

import callback.ResultListener;
import format.AgreementDialog;

public final class DialogClickListener implements View.OnClickListener {

    public final int action;                 // switch 判定值
    public final ResultListener target;       // 目标对象

    public DialogClickListener(ResultListener target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // 关闭对话框
                Dialog dialog = AgreementDialog.dialog;
                // The shared dialog may not exist; dismissal is then skipped, but the result is
                // still reported.
                if (dialog != null) {
                    dialog.dismiss();
                }
                target.onResult(0, "");
                break;
            }
            default: {
                // Other actions leave the dialog open, and the data passed is always an empty
                // string.
                target.onResult(1, "");
                break;
            }
        }
    }
}
