package toggle;

import app.vpn.ui.SwitchToggleListener;
import callback.SwitchCheckHandler;
import net.zenlevik.mobilenow.portal.ShSwitchView;

/**
 * Switch listener that forwards a toggle to its callback.SwitchCheckHandler together with a fixed id.
 */
public final class SwitchCheckCallback implements SwitchToggleListener {
    final SwitchCheckHandler listener;
    final int id;

    public SwitchCheckCallback(SwitchCheckHandler listener, int id) {
        this.listener = listener;
        this.id = id;
    }

    @Override
    public final void onSwitchToggled(ShSwitchView view, boolean checked) {
        this.listener.onSwitchChanged(this.id, view, checked);
    }
}
