/*
 * Observable state for one settings row owned by a SettingsFragment: a title, a checked flag and
 * an int value, starting as empty, unchecked and zero.
 */
package app.vpn.ui;

import androidx.databinding.BaseObservable;

public final class SettingItemViewModel extends BaseObservable {

    public String title;

    public boolean checked;

    public int value;

    public final SettingsFragment owner;               // 所属 Fragment

    public SettingItemViewModel(SettingsFragment owner) {
        super();
        this.owner = owner;

        this.title   = "";
        this.checked = false;
        this.value   = 0;
    }
}
