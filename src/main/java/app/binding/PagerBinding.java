/*
 * Abstract base for the main screen binding. It stores the three tab layouts and the ViewPager
 * passed in by a subclass, plus the MainViewModel field that the subclass binds, and reserves one
 * local field slot.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import app.vpn.ui.MainViewModel;

public abstract class PagerBinding extends ViewDataBinding {
    public final LinearLayout settingsTab;
    public final LinearLayout vpnTab;
    public MainViewModel model;
    public final ViewPager pager;
    public final LinearLayout statusTab;

    public PagerBinding(View view, LinearLayout vpnTab, LinearLayout settingsTab, LinearLayout statusTab, ViewPager viewPager) {
        super(null, view, 1);
        this.vpnTab = vpnTab;
        this.settingsTab = settingsTab;
        this.statusTab = statusTab;
        this.pager = viewPager;
    }
}
