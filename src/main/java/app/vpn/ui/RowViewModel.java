/*
 * Observable row state for AppListAdapter. Its strings start empty, and the divider and checked
 * flags start on. It reaches the row binding's icon directly to run a loading animation or swap
 * backgrounds. Only label, statusText and checked have setters that notify bindings; other fields
 * change silently.
 */
package app.vpn.ui;

import android.graphics.drawable.AnimationDrawable;

import androidx.databinding.BaseObservable;

import app.applist.AppItem;
import app.binding.ItemBindingBase;
import net.zenlevik.mobilenow.R;

public final class RowViewModel extends BaseObservable {

    public ItemBindingBase binding;                  // 关联的 binding 实例

    public AppItem item;

    public String summary;

    public String label;

    public String sizeText;

    public String detail;

    public String statusText;

    public boolean downloading;

    public boolean failed;

    public boolean header;

    public boolean showDivider;

    public boolean checked;

    public final AppListAdapter adapter;          // 外部 adapter 引用

    public RowViewModel(AppListAdapter adapter) {
        super();
        this.adapter        = adapter;
        this.summary        = "";
        this.label          = "";
        this.sizeText       = "";
        this.detail         = "";
        this.statusText     = "";
        this.downloading    = false;
        this.failed         = false;
        this.header         = false;
        this.showDivider    = true;
        this.checked        = true;
    }

    /* ---------- 业务方法 ---------- */

    public final void startLoadingAnimation() {
        // binding must be set first. The background is cast to AnimationDrawable, so
        // loading_animation must inflate to one or this cast throws.
        binding.iconImage.setBackgroundResource(R.drawable.loading_animation);
        ((AnimationDrawable) binding.iconImage.getBackground()).start();
    }

    public final void setBackgroundRes(int resId) {
        // Setting a new background also replaces a running loading animation on screen.
        binding.iconImage.setBackgroundResource(resId);
    }

    public final void setLabel(String label) {
        this.label = label;
        // Each setter's id must match the generated binding's id for that property, or bound views
        // are not refreshed.
        notifyPropertyChanged(58);
    }

    public final void setStatusText(String statusText) {
        this.statusText = statusText;
        notifyPropertyChanged(31);
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
        notifyPropertyChanged(65);
    }
}
