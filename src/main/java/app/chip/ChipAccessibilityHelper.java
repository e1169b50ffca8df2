/*
 * Exposes a Chip to accessibility services as two virtual views, id 0 and id 1 for the close icon.
 * getVisibleVirtualViews always lists 0. It adds 1 only when chip.c() is true, e is non-null with
 * closeIconVisible set, and h is non-null. onPopulateNodeForVirtualView gives id 1 a description,
 * bounds from Chip.a, a click action and the chip's enabled state. Every other id gets an empty
 * description and the bounds Chip.w.
 */
package app.chip;

import app.accessibility.NodeAction;
import app.accessibility.NodeInfoWrapper;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import app.dispatch.VirtualViewHelper;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

public final class ChipAccessibilityHelper extends VirtualViewHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip hostView) {
        super(hostView);
        this.chip = chip;
    }

    @Override
    public final void getVisibleVirtualViews(ArrayList arrayList) {
        arrayList.add(0);
        Rect emptyBounds = Chip.w;
        Chip chip = this.chip;
        if (chip.c()) {
            ChipBackground background = chip.e;
            if (background != null && background.closeIconVisible && chip.h != null) {
                arrayList.add(1);
            }
        }
    }

    @Override
    public final void onPopulateNodeForVirtualView(int virtualViewId, NodeInfoWrapper nodeInfo) {
        AccessibilityNodeInfo info = nodeInfo.info;
        if (virtualViewId == 1) {
            Chip chip = this.chip;
            // Without a close-icon description, a formatted string resource is filled with the
            // chip text and trimmed. Null or empty text is replaced by "" first, so the
            // description is never null.
            CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
            if (closeIconContentDescription != null) {
                info.setContentDescription(closeIconContentDescription);
            } else {
                CharSequence text = chip.getText();
                if (TextUtils.isEmpty(text)) {
                    text = "";
                }
                info.setContentDescription(chip.getContext().getString(2131886486, text).trim());
            }
            info.setBoundsInParent(Chip.a(chip));
            nodeInfo.addAction(NodeAction.CLICK);
            info.setEnabled(chip.isEnabled());
            return;
        }
        info.setContentDescription("");
        info.setBoundsInParent(Chip.w);
    }
}
