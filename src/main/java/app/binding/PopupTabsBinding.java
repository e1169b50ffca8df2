/*
 * Binds a portal list's tab strip and two header buttons to a PortalListViewModel. onFieldChange
 * turns property ids into bits of mDirtyFlags. executeBindings takes and clears those bits under
 * the lock, sets the tab strip's visibility from the model's visible flag and, on the first pass,
 * attaches the add and manage listeners. Click number 1 registers a PortalCallback and opens the
 * add-account screen. Click number 2 builds a popup menu bound to the same view model and shows it
 * just below the clicked button. Clicks do nothing while viewModel is null.
 */
package app.binding;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;

import callback.ClickHandler;
import callback.ClickListener;
import app.portal.PortalCallback;
import app.vpn.ui.PortalListViewModel;
import app.vpn.ui.AccountPresenter;
import net.zenlevik.mobilenow.portal.AddNewAccount;
import net.zenlevik.mobilenow.portal.CustomViewPager;
import net.zenlevik.mobilenow.portal.PortalList;
import net.zenlevik.mobilenow.R;

public final class PopupTabsBinding extends TabsBindingBase implements ClickHandler {
    /**
     * Maps the tabs header and the pager to slots 4 and 5 of the 6 slots that mapBindings fills.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final LinearLayout addButton;
    public final LinearLayout manageButton;
    public final ClickListener manageListener;
    public final ClickListener addListener;
    public long mDirtyFlags;

    static {
        sViewsWithIds.put(R.id.tabs_header, 4);
        sViewsWithIds.put(R.id.viewpager, 5);
    }

    public PopupTabsBinding(View view) {
        this(view, ViewDataBinding.mapBindings(null, view, 6, null, sViewsWithIds));
    }

    private PopupTabsBinding(View view, Object[] bindings) {
        super(view, (TabLayout) bindings[3], (CustomViewPager) bindings[5]);

        this.mDirtyFlags = -1L;

        this.tabLayout.setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);
        this.addButton = (LinearLayout) bindings[1];
        this.addButton.setTag(null);
        this.manageButton = (LinearLayout) bindings[2];
        this.manageButton.setTag(null);

        setRootTag(view);
        // 1 and 2 are the numbers that onClick branches on.
        this.manageListener = new ClickListener(this, 2);
        this.addListener = new ClickListener(this, 1);
        synchronized (this) {
            // Bit 4 alone still passes mask 7 in executeBindings(), so the first pass sets visibility and
            // attaches both listeners.
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public final void onClick(View view, int i) {
        if (i != 1) {
            if (i == 2) {
                PortalListViewModel portalListViewModel = this.viewModel;
                if (portalListViewModel != null) {
                    PortalList activity = portalListViewModel.portalList;
                    // Every manage click replaces portalPopup with a new window. Being focusable
                    // and outside-touchable, with a background set, lets a touch outside close it.
                    activity.portalPopup = new PopupWindow(portalListViewModel.portalList);
                    activity.portalPopup.setFocusable(true);
                    activity.portalPopup.setOutsideTouchable(true);
                    activity.portalPopup.setBackgroundDrawable(new ColorDrawable(0));
                    // WRAP_CONTENT for both sides, on a transparent background.
                    activity.portalPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    activity.portalPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    Object systemService = portalListViewModel.portalList.getSystemService("layout_inflater");
                    PortalMenuBinding menuBinding = (PortalMenuBinding) DataBindingUtil.inflate(
                            (LayoutInflater) systemService, R.layout.popup_portal_menu, null, false);
                    // Registers the view model for change events, stores it, marks bit 1 and
                    // notifies property 76, then requests a rebind so the menu binds before it is
                    // shown.
                    menuBinding.updateRegistration(0, portalListViewModel);
                    menuBinding.viewModel = portalListViewModel;
                    synchronized (menuBinding) {
                        menuBinding.dirtyFlags |= 1L;
                    }
                    menuBinding.notifyPropertyChanged(76);
                    menuBinding.requestRebind();
                    activity.portalPopup.setContentView(menuBinding.getRoot());
                    int dimensionPixelSize = portalListViewModel.portalList.getResources().getDimensionPixelSize(R.dimen.popup_menu_margin_right);
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // popupY is the anchor's bottom edge in screen coordinates.
                    int popupY = location[1] + view.getHeight();
                    View contentView = menuBinding.getRoot();
                    // makeMeasureSpec(0, 0) means size 0 with mode UNSPECIFIED, so the menu
                    // measures to its natural size, which getMeasuredWidth needs below.
                    contentView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                    // Align the popup's right edge with the anchor, inset by the margin.
                    int popupX = (location[0] - ((contentView.getMeasuredWidth() - view.getWidth()) + dimensionPixelSize));
                    // Gravity 0 means no gravity, so popupX and popupY are offsets from the
                    // top-left corner.
                    activity.portalPopup.showAtLocation(view, 0, popupX, popupY);
                    return;
                }
            }
        } else {
            PortalListViewModel portalListViewModel = this.viewModel;
            if (portalListViewModel != null) {
                AccountPresenter pagerAdapter = portalListViewModel.portalList.portalPagerAdapter;
                PortalList portalList = pagerAdapter.activity;
                // The callback is replaced before startActivity on every add click, so
                // permissionHelper holds only the latest one.
                portalList.permissionHelper.callback = new PortalCallback(2, pagerAdapter);
                portalList.startActivity(new Intent(portalList, AddNewAccount.class));
            }
        }
    }

    @Override
    public final void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        PortalListViewModel portalListViewModel = this.viewModel;
        // Mask 7 = 1 + 2 + 4, so a whole-model change, a visible change (id 64) or the first pass
        // recomputes visibility.
        long visibleDirty = dirty & 7L;
        int i = 0;
        if (visibleDirty != 0L) {
            boolean booleanValue = (portalListViewModel != null) ? portalListViewModel.visible : false;
            if (visibleDirty != 0L) {
                dirty |= booleanValue ? 16L : 8L;
            }
            if (!booleanValue) {
                // 4 is View.INVISIBLE, so the hidden tab strip keeps its space. A null model
                // counts as not visible.
                i = 4;
            }
        }
        if ((dirty & 7L) != 0L) {
            this.tabLayout.setVisibility(i);
        }
        // onFieldChange sets only bits 1 and 2, so the listeners are attached just on the first
        // pass.
        if ((dirty & 4L) != 0L) {
            this.addButton.setOnClickListener(this.addListener);
            this.manageButton.setOnClickListener(this.manageListener);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Id 0 sets bit 1 and id 64 sets bit 2, and any other id returns false. Example: id 64 sets
     * bit 2, and 2 & 7 = 2, so only visibility is refreshed.
     */
    @Override
    public final boolean onFieldChange(int localField, Object obj, int i) {
        PortalListViewModel viewModel = (PortalListViewModel) obj;
        if (i == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        }
        if (i == 64) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }
}
