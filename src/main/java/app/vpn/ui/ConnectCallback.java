package app.vpn.ui;

import app.broadcast.DispatchHandler;
import callback.ResultListener;

/**
 * Result listener that wakes up the thread waiting on the AccountCardModel lock
 * and, on success, posts a delayed message to the handler.
 */
public final class ConnectCallback implements ResultListener {

    public final int      type_;
    public final DispatchHandler handler_;

    public ConnectCallback(DispatchHandler handler, int type) {
        type_    = type;
        handler_ = handler;
    }

    /**
     * Handles the result callback.
     *
     * @param resultCode 0 on success
     * @param resultMsg result message
     */
    @Override
    public final void onResult(int resultCode, String resultMsg) {
        // Type 0 and any other type act alike: notified is set, the waiter is woken, and only
        // resultCode 0 posts message 5 after 300 ms.
        switch (type_) {
            case 0:
                if (0 != resultCode) {
                    AccountCardModel model = (AccountCardModel) handler_.target;
                    // Set before notify so a thread waking from wait() can tell a delivered result
                    // from a spurious wakeup.
                    model.notified = true;
                    synchronized (model.lock) {
                        ((AccountCardModel) handler_.target).lock.notify();
                    }
                } else {
                    AccountCardModel model = (AccountCardModel) handler_.target;
                    model.notified = true;
                    synchronized (model.lock) {
                        ((AccountCardModel) handler_.target).lock.notify();
                    }
                    // Posted only after the waiting thread has been released.
                    handler_.sendEmptyMessageDelayed(5, 300L);
                }
                break;
            default:
                AccountCardModel model = (AccountCardModel) handler_.target;
                model.notified = true;
                synchronized (model.lock) {
                    ((AccountCardModel) handler_.target).lock.notify();
                }
                if (0 == resultCode) {
                    handler_.sendEmptyMessageDelayed(5, 300L);
                }
                break;
        }
    }
}
