package toggle;

import app.vpn.ui.SwitchToggleListener;
import listener.SwitchCheckHandler;
import net.zenlevik.mobilenow.portal.ShSwitchView;

/**
 * Switch listener that forwards a toggle to its listener.SwitchCheckHandler together with a fixed id.
 */
public final class CheckedChangeListener implements SwitchToggleListener {
    final SwitchCheckHandler listener;
    final int id;

    public CheckedChangeListener(SwitchCheckHandler listener, int id) {
        this.listener = listener;
        this.id = id;
    }

    @Override
    public final void onSwitchToggled(ShSwitchView view, boolean checked) {
        this.listener.onCheckedChanged(this.id, view, checked);
    }
}
