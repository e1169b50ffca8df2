/*
 * Abstract base that holds a tab layout, a CustomViewPager and the PortalListViewModel that a
 * subclass binds them to. Subclasses supply the views from their layout.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;

import app.vpn.ui.PortalListViewModel;
import net.zenlevik.mobilenow.portal.CustomViewPager;

public abstract class TabsBindingBase extends ViewDataBinding {
    public final TabLayout tabLayout;
    public final CustomViewPager viewPager;
    public PortalListViewModel viewModel;

    public TabsBindingBase(View view, TabLayout tabLayout, CustomViewPager viewPager) {
        // Passes 1 as the number of observable fields tracked.
        super(null, view, 1);
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }
}
