/*
 * Shows a dropdown entry from a StepItem. The label shows the item's text, while the selected flag
 * sets both the icon's visibility and the container's background color. onFieldChange sets 0x1 for
 * the whole item, 0x2 for selected (field 33) and 0x4 for text (field 70). The constructor seeds
 * 0x8, so the first executeBindings pass writes everything.
 */
package app.binding;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.vpn.ui.StepItem;
import net.zenlevik.mobilenow.R;

public final class StepDropdownItemBinding extends ViewDataBinding {

    public long dirtyFlags;
    public final LinearLayout container;
    public final ImageView icon;
    public final TextView label;
    public StepItem state;

    public StepDropdownItemBinding(View view) {
        super(null, view, 1);
        Object[] bindings = ViewDataBinding.mapBindings(null, view, 3, null, null);
        this.dirtyFlags = -1;
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.icon = (ImageView) bindings[1];
        this.icon.setTag(null);
        this.label = (TextView) bindings[2];
        this.label.setTag(null);
        setRootTag(view);
        synchronized (this) {
            this.dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        StepItem stepItem = this.state;
        int color = 0;
        String text = null;
        int iconVisibility;
        if ((dirty & 0xfL) != 0L) {
            // The text mask 0xd is 0x8 | 0x4 | 0x1, and the selected mask 0xb is 0x8 | 0x2 | 0x1.
            if ((dirty & 0xdL) != 0L && stepItem != null) {
                text = stepItem.text;
            }
            long selectedDirty = dirty & 0xbL;
            if (selectedDirty != 0L) {
                boolean selected = stepItem != null ? stepItem.selected : false;
                if (selectedDirty != 0L) {
                    dirty |= selected ? 160L : 80L;
                }
                // When selected, the icon shows (0) and step_selected is used. When not selected,
                // or when no item is bound, the icon is INVISIBLE (4) and keeps its space, and
                // step_unselected is used.
                iconVisibility = selected ? 0 : 4;
                View view;
                int colorRes;
                if (selected) {
                    view = this.container;
                    colorRes = R.color.step_selected;
                } else {
                    view = this.container;
                    colorRes = R.color.step_unselected;
                }
                // The color is looked up from the container's Context on every pass that hits 0xb.
                color = view.getContext().getColor(colorRes);
            } else {
                iconVisibility = 0;
            }
        } else {
            iconVisibility = 0;
        }
        if ((dirty & 0xbL) != 0L) {
            // A new ColorDrawable is set each time. color stays 0 only when 0xb misses, and then
            // this write is skipped.
            this.container.setBackground(new ColorDrawable(color));
            this.icon.setVisibility(iconVisibility);
        }
        if ((dirty & 0xdL) != 0L) {
            TextViewBindingAdapter.setText(this.label, text);
        }
    }

    /**
     * Reports pending work while any bit is set, including the -1 held during construction.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    // marks the bindings that depend on the changed property as dirty
    @Override
    public final boolean onFieldChange(int localField, Object obj, int fieldId) {
        // Returning true makes ViewDataBinding request a rebind; any other field id returns false
        // and leaves the flags unchanged.
        StepItem changed = (StepItem) obj;
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 1;
                }
                return true;
            case 33:
                synchronized (this) {
                    this.dirtyFlags |= 2;
                }
                return true;
            case 70:
                synchronized (this) {
                    this.dirtyFlags |= 4;
                }
                return true;
            default:
                return false;
        }
    }
}
