/*
 * Shows a StepItem's text in a single TextView. Bit 0x1 marks the whole item and 0x2 the text
 * (field 70), and the constructor seeds 0x4. Mask 7 covers all three bits, so any pending bit
 * rewrites the label, and with no item bound it writes null text.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.vpn.ui.StepItem;

public final class StepItemBinding extends ViewDataBinding {

    public long dirtyFlags;
    public final TextView label;
    public StepItem state;

    public StepItemBinding(View view) {
        super(null, view, 1);
        Object[] bindings = ViewDataBinding.mapBindings(null, view, 1, null, null);
        this.dirtyFlags = -1;
        this.label = (TextView) bindings[0];
        this.label.setTag(null);
        setRootTag(view);
        synchronized (this) {
            this.dirtyFlags = 4;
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
        // The nested ternary gives null both when no bit is set and when no item is bound; only
        // the first case skips the write below.
        String text = (7 & dirty) != 0 ? stepItem != null ? stepItem.text : null : null;
        if ((dirty & 7) != 0) {
            TextViewBindingAdapter.setText(this.label, text);
        }
    }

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
        StepItem changed = (StepItem) obj;
        // Any field id other than 0 or 70 returns false, so no rebind is requested.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 1;
                }
                return true;
            case 70:
                synchronized (this) {
                    this.dirtyFlags |= 2;
                }
                return true;
            default:
                return false;
        }
    }
}
