/*
 * Binds the three rows of the portal list's popup menu to click handling. Each row starts a log,
 * about or change-language activity from the view model's PortalList and then dismisses the popup.
 * executeBindings() only attaches the row listeners on the first pass. viewModel is read again on
 * every click, so a new view model needs no rebind to take effect.
 */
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

public final class PortalMenuBinding extends ViewDataBinding implements ClickHandler {
  public final ClickListener languageListener;
  
  public final ClickListener aboutListener;
  
  public final ClickListener logListener;
  
  public final LinearLayout logRow;
  
  public final LinearLayout aboutRow;
  
  public final LinearLayout languageRow;
  
  /**
   * Read at click time only; when it is null, clicks are ignored.
   */
  public PortalListViewModel viewModel;
  
  public long dirtyFlags;
  
  public PortalMenuBinding(View view) {
    this(view, ViewDataBinding.mapBindings(null, view, 4, null, null));
  }

  private PortalMenuBinding(View view, Object[] boundViews) {
    // The 1 tells the base class that one observable object, the view model, is watched.
    super(null, view, 1);
    this.dirtyFlags = -1L;
    ((LinearLayout) boundViews[0]).setTag(null);
    this.logRow = (LinearLayout) boundViews[1];
    this.logRow.setTag(null);
    this.aboutRow = (LinearLayout) boundViews[2];
    this.aboutRow.setTag(null);
    this.languageRow = (LinearLayout) boundViews[3];
    this.languageRow.setTag(null);
    setRootTag(view);
    // The int is the sourceId in onClick: 1 is the log row (logRow), 2 is
    // about (aboutRow) and 3 is change language (languageRow).
    this.languageListener = new ClickListener(this, 3);
    this.logListener = new ClickListener(this, 1);
    this.aboutListener = new ClickListener(this, 2);
    // 0x2 is the first-bind bit; executeBindings() attaches the three click listeners only while it is set.
    synchronized (this) {
      this.dirtyFlags = 2L;
    } 
    requestRebind();
  }
  
  @Override
  public final void onClick(View view, int sourceId) {
    // Each branch opens its activity before dismissing the popup; an unknown sourceId or a null
    // viewModel does nothing.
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
  
  @Override
  public final boolean onFieldChange(int localField, Object sender, int fieldId) {
    PortalListViewModel portalListViewModel = (PortalListViewModel) sender;
    // fieldId 0 (the whole view model) sets 0x1 and schedules a rebind, but executeBindings() acts
    // only on 0x2, so that pass changes no view.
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
    // Only the first-bind bit attaches the listeners; they are never replaced afterwards.
    if ((dirty & 0x2L) != 0L) {
      this.logRow.setOnClickListener(this.logListener);
      this.aboutRow.setOnClickListener(this.aboutListener);
      this.languageRow.setOnClickListener(this.languageListener);
    } 
  }
}
