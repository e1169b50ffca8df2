/*
 * Callback a switch fires with its new checked state after a tap.
 */
package app.vpn.ui;

import net.zenlevik.mobilenow.portal.ShSwitchView;

public interface SwitchToggleListener {
    void onSwitchToggled(ShSwitchView view, boolean checked);
}
