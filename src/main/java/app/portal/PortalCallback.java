package app.portal;

import app.compat.TypedHolder;
import app.vpn.ui.AccountPresenter;
import callback.ResultListener;

/**
 * Result listener handed to the permission helper and the fingerprint screen. Kind 0 forwards the
 * result to the wrapped listener; kind 2 (set with the account presenter before the add-account
 * screen opens) rebuilds the account pages of the presenter's PortalList when the result is a
 * success.
 */
public final class PortalCallback implements ResultListener {
    public final int kind;
    public final Object target;

    public PortalCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onResult(int code, String msg) {
        switch (kind) {
            case 0:
                ((ResultListener) target).onResult(code, msg);
                break;
            default:
                if (code == 0) {
                    new TypedHolder(21, ((AccountPresenter) target).activity).refreshPortalPager();
                }
                break;
        }
    }
}
