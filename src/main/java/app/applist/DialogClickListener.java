/*
 * Handles one dialog button for an RDP session. `which` 0 confirms; any other value cancels and
 * also sends message 1 to the session's handler. Both paths store the answer in `dialogConfirmed`
 * and then wake a thread waiting on the session's monitor.
 */
package app.applist;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final RdpHostSession session;

    /**
     * `which` fixes the branch taken on click. The button index passed to `onClick` is not used.
     */
    public DialogClickListener(RdpHostSession sessionObj, int i) {
        this.which = i;
        this.session = sessionObj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.which) {
            case 0:
                dialogInterface.dismiss();
                RdpHostSession sessionObj = this.session;
                // The flag is written before `notify`, so the waiting thread reads the answer when
                // it wakes.
                sessionObj.dialogConfirmed = true;
                synchronized (sessionObj) {
                    sessionObj.notify();
                    return;
                }
            default:
                dialogInterface.dismiss();
                RdpHostSession sessionObj2 = this.session;
                sessionObj2.dialogConfirmed = false;
                // Only the cancel path posts message 1 to the session's handler before waking the
                // waiter.
                sessionObj2.handler.sendEmptyMessage(1);
                synchronized (sessionObj2) {
                    sessionObj2.notify();
                    return;
                }
        }
    }

    public final int which;
}
