package app.binding;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import callback.ClickHandler;
import callback.ClickListener;
import app.vpn.ui.PortalListViewModel;
import net.zenlevik.mobilenow.config.ChangeLanguageActivity;
import net.zenlevik.mobilenow.portal.AboutActivity;
import net.zenlevik.mobilenow.portal.LogActivity;
import net.zenlevik.mobilenow.portal.PortalList;

/**
 * Binds the portal list menu: three rows that open the log, about and language screens.
 */
public final class PortalMenuBinding extends ViewDataBinding implements ClickHandler {
  public final ClickListener bindingdatacallback10;
  
  public final ClickListener bindingdatacallback11;
  
  public final ClickListener bindingdatacallback9;
  
  public final LinearLayout mboundView1;
  
  public final LinearLayout mboundView2;
  
  public final LinearLayout mboundView3;
  
  public PortalListViewModel viewModel;
  
  public long dirtyFlags;
  
  public PortalMenuBinding(View view) {
    this(view, ViewDataBinding.mapBindings(null, view, 4, null, null));
  }

  private PortalMenuBinding(View view, Object[] boundViews) {
    super(null, view, 1);
    this.dirtyFlags = -1L;
    ((LinearLayout) boundViews[0]).setTag(null);
    this.mboundView1 = (LinearLayout) boundViews[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (LinearLayout) boundViews[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (LinearLayout) boundViews[3];
    this.mboundView3.setTag(null);
    setRootTag(view);
    // The int is the sourceId in _internalCallbackOnClick: 1 is the log row (mboundView1), 2 is
    // about (mboundView2) and 3 is change language (mboundView3).
    this.bindingdatacallback10 = new ClickListener(this, 3);
    this.bindingdatacallback9 = new ClickListener(this, 1);
    this.bindingdatacallback11 = new ClickListener(this, 2);
    // 0x2 is the first-bind bit; p() attaches the three click listeners only while it is set.
    synchronized (this) {
      this.dirtyFlags = 2L;
    } 
    requestRebind();
  }
  
  /**
   * Each row starts its activity and then dismisses the menu dialog. With a null viewModel or an
   * unknown sourceId, nothing happens.
   */
  @Override
  public final void onClick(View view, int sourceId) {
    if (sourceId != 1) {
      if (sourceId != 2) {
        if (sourceId == 3) {
          PortalListViewModel portalListViewModel = this.viewModel;
          if (portalListViewModel != null) {
            PortalList portalList = portalListViewModel.portalList;
            portalList.startActivity(new Intent(portalList, ChangeLanguageActivity.class));
            portalList.portalPopup.dismiss();
            return;
          } 
        } 
      } else {
        PortalListViewModel portalListViewModel = this.viewModel;
        if (portalListViewModel != null) {
          PortalList portalList = portalListViewModel.portalList;
          portalList.startActivity(new Intent(portalList, AboutActivity.class));
          portalList.portalPopup.dismiss();
          return;
        } 
      } 
    } else {
      PortalListViewModel portalListViewModel = this.viewModel;
      if (portalListViewModel != null) {
        PortalList portalList = portalListViewModel.portalList;
        portalList.startActivity(new Intent(portalList, LogActivity.class));
        portalList.portalPopup.dismiss();
      } 
    } 
  }
  
  @Override
  public final boolean hasPendingBindings() {
    synchronized (this) {
      return (this.dirtyFlags != 0L);
    } 
  }
  
  /**
   * Only field id 0 is observed, and it sets 0x1. Any other id returns false.
   */
  @Override
  public final boolean onFieldChange(int localField, Object sender, int fieldId) {
    PortalListViewModel portalListViewModel = (PortalListViewModel) sender;
    if (fieldId == 0) {
      synchronized (this) {
        this.dirtyFlags |= 0x1L;
        return true;
      } 
    } 
    return false;
  }
  
  @Override
  public final void executeBindings() {
    long dirty;
    synchronized (this) {
      dirty = this.dirtyFlags;
      this.dirtyFlags = 0L;
    } 
    if ((dirty & 0x2L) != 0L) {
      this.mboundView1.setOnClickListener(this.bindingdatacallback9);
      this.mboundView2.setOnClickListener(this.bindingdatacallback11);
      this.mboundView3.setOnClickListener(this.bindingdatacallback10);
    } 
  }
}
