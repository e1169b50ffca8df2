/*
 * Turns a layout resource id into a new binding object over the already inflated view.
 * getDataBinder compares layoutId against each known layout in turn and returns at the first
 * match, passing only the view to the binding's constructor. Each call builds a fresh binding, so
 * nothing is cached or shared between views. bindingComponent is accepted but never read, and a
 * layout that matches no branch gets null.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import net.zenlevik.mobilenow.R;

/**
 * The program's layout-to-binding map (what the data-binding compiler would generate): DataBindingUtil
 * asks it for the binding of each inflated layout.
 */
public final class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(Object bindingComponent, View view, int layoutId) {
        // Each branch pairs one layout with one binding class, so adding a layout means adding a
        // branch here; a layout left out falls through to the null at the end.
        if (layoutId == R.layout.activity_tabs) {
            return new PopupTabsBinding(view);
        } else if (layoutId == R.layout.mainview) {
            return new MainTabsBinding(view);
        } else if (layoutId == R.layout.addaccount) {
            return new AddAccountBinding(view);
        } else if (layoutId == R.layout.settings_about) {
            return new AboutBinding(view);
        } else if (layoutId == R.layout.activity_log) {
            return new LogSettingsBinding(view);
        } else if (layoutId == R.layout.dialog_alert) {
            return new AlertDialogBinding(view);
        } else if (layoutId == R.layout.popup_portal_menu) {
            return new PortalMenuBinding(view);
        } else if (layoutId == R.layout.fragment_vpn) {
            return new VpnPageBinding(view);
        } else if (layoutId == R.layout.fragment_settings) {
            return new SettingsScreenBinding(view);
        } else if (layoutId == R.layout.fragment_status) {
            return new StatusPageBinding(view);
        } else if (layoutId == R.layout.item_access_mode) {
            return new AccessModeItemBinding(view);
        } else if (layoutId == R.layout.item_audio_mode) {
            // item_audio_mode goes to AudioModeItemBinding, whose constructor maps three child
            // views and asks for its first bind.
            return new AudioModeItemBinding(view);
        } else if (layoutId == R.layout.item_log_level) {
            return new LogItemBinding(view);
        } else if (layoutId == R.layout.item_app) {
            return new AppItemBinding(view);
        } else if (layoutId == R.layout.item_step_dropdown) {
            return new StepDropdownItemBinding(view);
        } else if (layoutId == R.layout.item_step) {
            return new StepItemBinding(view);
        } else if (layoutId == R.layout.activity_web_auth) {
            return new WebViewBinding(view);
        } else if (layoutId == R.layout.activity_login_multi_steps) {
            return new LoginStepsBinding(view);
        } else if (layoutId == R.layout.item_account_card) {
            return new AccountCardBinding(view);
        } else if (layoutId == R.layout.item_add_account_card) {
            return new AddAccountCardBinding(view);
        }
        // No layout matched, so the caller gets no binding and must handle null.
        return null;
    }
}
