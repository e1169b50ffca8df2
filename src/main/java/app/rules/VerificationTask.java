/*
 * A TimerTask that re-runs verification through the checker with the session's rule context,
 * logger and Android context. It stops the connection through the session's manager when the
 * result has bit 2 set. Mode 0 is used for a one-shot schedule and any other mode for a periodic
 * one, and both paths do the same work on each run on the Timer's thread.
 */
package app.rules;

import android.util.Log;

import app.cache.IconCacheBrowser;

import java.util.TimerTask;

public final class VerificationTask extends TimerTask {
    public final VerificationSession session;
    public final IconCacheBrowser checker;
    public final int mode;

    public VerificationTask(VerificationSession session,
                            IconCacheBrowser checker, int mode) {
        this.mode = mode;
        this.session = session;
        this.checker = checker;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                runOnce();
                break;
            default:
                runEveryPeriod();
                break;
        }
    }

    private void runOnce() {
        VerificationSession ts = session;
        Log.d("h", "Clientverification start to ceritificate \n");
        int ret = checker.evaluate(
                ts.ruleContext,
                ts.logger,
                ts.androidContext);

        // Only bit 2, terminate session, stops the connection; bit 1 on its own ends just this
        // pass.
        if ((ret & 2) != 0) {
            ts.manager.stopConnection();
        }
    }

    private void runEveryPeriod() {
        VerificationSession ts = session;
        Log.d("h", "Clientverification start to ceritificate \n");
        int ret = checker.evaluate(
                ts.ruleContext,
                ts.logger,
                ts.androidContext);
        if ((ret & 2) != 0) {
            ts.manager.stopConnection();
        }
    }
}
