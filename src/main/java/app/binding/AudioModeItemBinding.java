/*
 * Binds one row of the audio-mode list: a title, a check icon that is shown only while the item's
 * checked flag is true, and a row click. The click makes this item's value the owning
 * SettingsFragment's audioMode, then invalidates the fragment's list and notifies its adapter so
 * the list redraws. Model notifications become dirty bits in onFieldChange, and executeBindings
 * applies only the view updates those bits select.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import callback.ClickHandler;
import callback.ClickListener;
import app.vpn.ui.SettingsFragment;
import app.vpn.ui.SettingItemViewModel;

public final class AudioModeItemBinding extends ViewDataBinding implements ClickHandler {

    public final ImageView iconView;
    public final RelativeLayout root;
    public final TextView titleText;
    public final ClickListener rootClickListener;
    public SettingItemViewModel state;
    /**
     * All bits stay set until the constructor stores 0x8, the bit that wires the click listener on
     * the first pass.
     */
    public long dirtyFlags = -1;

    public AudioModeItemBinding(View root) {
        super(null, root, 1);
        Object[] bindings = ViewDataBinding.mapBindings(null, root, 3, null, null);

        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.iconView = (ImageView) bindings[2];
        this.iconView.setTag(null);

        setRootTag(root);

        // There is one listener, with id 1; onClick ignores which, so any id would act the same.
        this.rootClickListener = new ClickListener(this, 1);
        synchronized (this) {
            this.dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final void onClick(View view, int which){
        SettingItemViewModel state = this.state;
        // Does nothing when no item model is bound. The list is both invalidated and told its data
        // changed, so rows that are already drawn redraw.
        if(state != null){
            SettingsFragment page = state.owner;
            page.audioMode = state.value;
            page.binding.audioModeList.invalidate();
            page.binding.audioModeList.invalidateViews();
            page.audioModeAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public final void executeBindings() {
        String viewModelTitle = null;
        long dirtyFlags;

        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        SettingItemViewModel viewModel = this.state;
        boolean iconVisible = false;
        // Bits: 0x1 whole model, 0x2 field 4 (title), 0x4 field 29 (checked), 0x8 first pass. Mask
        // 0xd drives the icon and mask 0xb the title. So a field 29 notice (0x4) only updates the
        // icon's visibility and leaves the text alone. The first pass (0x8) matches both masks and
        // sets everything.
        if ((0xfL & dirtyFlags) != 0) {
            if ((0xdL & dirtyFlags) != 0) {
                if (viewModel != null) {
                    iconVisible = viewModel.checked;
                }
                if ((0xdL & dirtyFlags) != 0) {
                    dirtyFlags |= (iconVisible ? 0x20L : 0x10L);
                }
            }

            if ((0xbL & dirtyFlags) != 0 && viewModel != null) {
                viewModelTitle = viewModel.title;
            }
        }

        if ((0x8L & dirtyFlags) != 0) {
            this.root.setOnClickListener(this.rootClickListener);
        }

        if ((0xbL & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.titleText, viewModelTitle);
        }
        if ((0xdL & dirtyFlags) != 0) {
            // A null model or an unchecked item hides the icon with GONE, which also frees its
            // space in the row.
            this.iconView.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int localField, Object object, int fieldId) {
        SettingItemViewModel state = (SettingItemViewModel) object;
        // Field ids other than 0, 4 and 29 return false and mark nothing.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 4) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 29) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
}
