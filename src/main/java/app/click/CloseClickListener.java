package app.click;

import android.app.Dialog;
import android.view.View;

import app.broadcast.DispatchHandler;
import app.cache.IconCacheBrowser;
import app.vpn.ui.AccountCardModel;
import com.android.gesture.auth.ui.GestureLoginActivity;
import net.zenlevik.mobilenow.portal.WebAuthActivity;

/**
 * The app's shared View.OnClickListener that closes a screen or dialog; kind picks the target type.
 * 6: IconCacheBrowser's message dialog button closes its dialog (target holds it).
 * 8: the gesture screen's help link gives up the gesture check: the thread waiting on the
 *    account's AccountCardModel lock is woken without a result and the gesture screen closes.
 * 9: a tap on the web sign-in container (outside the page) closes WebAuthActivity.
 * 10: closes the Dialog (certificate details OK).
 */
public final class CloseClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public CloseClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 6:
                ((Dialog) ((IconCacheBrowser) target).target).dismiss();
                return;
            case 8: {
                AccountCardModel model = (AccountCardModel) ((DispatchHandler) target).target;
                synchronized (model.lock) {
                    model.lock.notify();
                }
                if (view.getContext() instanceof GestureLoginActivity) {
                    ((GestureLoginActivity) view.getContext()).finish();
                }
                return;
            }
            case 9:
                ((WebAuthActivity) target).finish();
                return;
            default:
                ((Dialog) target).dismiss();
        }
    }
}
