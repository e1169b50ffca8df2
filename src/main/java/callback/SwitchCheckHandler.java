package callback;

import net.zenlevik.mobilenow.portal.ShSwitchView;

/**
 * Receives the user's toggles of a binding's switches; id tells which switch (the id given to its
 * toggle.SwitchCheckCallback).
 */
public interface SwitchCheckHandler {
    void onSwitchChanged(int id, ShSwitchView view, boolean checked);
}
