package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import app.vpn.ui.MainViewModel;

/**
 * Base for a screen with three tab layouts and a ViewPager. The views are fixed at construction,
 * and model is assigned separately.
 */
public abstract class PagerBinding extends ViewDataBinding {
    public final LinearLayout centerTab;
    public final LinearLayout leftTab;
    public MainViewModel model;
    public final ViewPager pager;
    public final LinearLayout rightTab;

    public PagerBinding(View view, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, ViewPager viewPager) {
        super(null, view, 1);
        this.leftTab = linearLayout;
        this.centerTab = linearLayout2;
        this.rightTab = linearLayout3;
        this.pager = viewPager;
    }
}
