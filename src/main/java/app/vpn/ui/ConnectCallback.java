/*
 * Wakes a thread waiting on the lock of the AccountCardModel that the dispatcher targets once a
 * connect result arrives, setting its notified flag first; on result code 0 it also schedules
 * message 5 on the dispatcher 300 ms later.
 */
package app.vpn.ui;

import app.broadcast.DispatchHandler;
import callback.ResultListener;

/**
 * Result listener that wakes up the thread waiting on the AccountCardModel lock
 * and, on success, posts a delayed message to the handler.
 */
public final class ConnectCallback implements ResultListener {

    public final int      kind;
    public final DispatchHandler dispatcher;

    /**
     * type selects the branch in onResult, and the handler's target must be an AccountCardModel or
     * the casts there fail.
     */
    public ConnectCallback(DispatchHandler handler, int type) {
        kind    = type;
        dispatcher = handler;
    }

    /**
     * Handles the result callback.
     *
     * @param resultCode 0 on success
     * @param resultMsg result message
     */
    @Override
    public final void onResult(int resultCode, String resultMsg) {
        // Kind 0 and every other kind behave the same way: they always notify, and they schedule
        // the message only on success.
        switch (kind) {
            case 0:
                if (0 != resultCode) {
                    AccountCardModel model = (AccountCardModel) dispatcher.target;
                    model.notified = true;
                    // notify() must run while holding model.lock, or it throws
                    // IllegalMonitorStateException.
                    synchronized (model.lock) {
                        ((AccountCardModel) dispatcher.target).lock.notify();
                    }
                } else {
                    AccountCardModel model = (AccountCardModel) dispatcher.target;
                    model.notified = true;
                    synchronized (model.lock) {
                        ((AccountCardModel) dispatcher.target).lock.notify();
                    }
                    // The message is sent after the waiter is released, so message 5 follows only
                    // a successful result.
                    dispatcher.sendEmptyMessageDelayed(5, 300L);
                }
                break;
            default:
                AccountCardModel model = (AccountCardModel) dispatcher.target;
                model.notified = true;
                synchronized (model.lock) {
                    ((AccountCardModel) dispatcher.target).lock.notify();
                }
                if (0 == resultCode) {
                    dispatcher.sendEmptyMessageDelayed(5, 300L);
                }
                break;
        }
    }
}
