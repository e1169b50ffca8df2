/*
 * Keeps one log-level row in step with its LogItem through a bitmask of pending changes.
 * onFieldChange turns observed property ids into dirty bits under the instance lock.
 * executeBindings takes and clears those bits, then touches only the views whose mask they hit.
 * onClick writes the row's level back to the owning activity and refreshes the whole list.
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
import app.vpn.ui.LogItem;
import net.zenlevik.mobilenow.portal.LogActivity;

/**
 * Binding for one log-level row (layout item_log_level). It shows the item's text, and shows the
 * check mark only while the item is checked; a tap makes the row's level the activity's choice.
 */
public final class LogItemBinding extends ViewDataBinding implements ClickHandler {

    public final ImageView iconView;
    public final RelativeLayout root;
    public final TextView titleText;
    public final ClickListener rootClickListener;
    public LogItem item;
    /**
     * Bits: 0x1 whole item, 0x2 text (38), 0x4 checked (29), 0x8 first bind.
     */
    public long dirtyFlags = -1;

    public LogItemBinding(View root) {
        super(null, root, 1);
        Object[] bindings = ViewDataBinding.mapBindings(null, root, 3, null, null);

        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.iconView = (ImageView) bindings[2];
        this.iconView.setTag(null);

        setRootTag(root);

        // The id 1 passed here is not checked in onClick, since the row has a single click target.
        this.rootClickListener = new ClickListener(this, 1);
        synchronized (this) {
            // 0x8 lies in both 0xb and 0xd, so the first pass wires the click listener and fills
            // both text and icon.
            this.dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final void onClick(View view, int which) {
        // Read once so the null check and the uses below see the same item.
        LogItem item = this.item;
        if (item != null) {
            LogActivity activity = item.activity;
            // Makes this row's level the activity's choice, then redraws the whole list so every
            // row's check mark follows.
            activity.logLevel = item.value;
            activity.binding.listView.invalidate();
            activity.binding.listView.invalidateViews();
            activity.logAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Snapshot and clear under the lock, so changes raised during this pass wait for the next
        // one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LogItem item = this.item;
        if ((0x8L & dirtyFlags) != 0) {
            this.root.setOnClickListener(this.rootClickListener);
        }
        // 0xb is 0x8|0x2|0x1. For example, onFieldChange(29) leaves only 0x4, and 0x4 & 0xb is 0,
        // so the text is skipped while 0x4 & 0xd updates the icon. A null item clears the text.
        if ((0xbL & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.titleText, item != null ? item.text : null);
        }
        if ((0xdL & dirtyFlags) != 0) {
            // A null item counts as unchecked, and GONE removes the icon from the row's layout
            // entirely.
            boolean checked = item != null && item.checked;
            this.iconView.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        long bit;
        if (fieldId == 0) {
            bit = 0x1L;
        } else if (fieldId == 38) {
            bit = 0x2L;
        } else if (fieldId == 29) {
            bit = 0x4L;
        } else {
            // An unknown property id leaves the flags unchanged and reports no interest.
            return false;
        }
        synchronized (this) {
            dirtyFlags |= bit;
        }
        return true;
    }
}
