package listener;

import net.zenlevik.mobilenow.portal.ShSwitchView;

/**
 * Receives the user's toggles of a binding's switches; id tells which switch (the id given to its
 * toggle.CheckedChangeListener).
 */
public interface SwitchCheckHandler {
    void onCheckedChanged(int id, ShSwitchView view, boolean checked);
}
