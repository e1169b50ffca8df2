/*
 * Forwards child add and remove events from a CoordinatorLayout to the listener held in its
 * mOnHierarchyChangeListener field, when one is set. On removal it first calls
 * onChildViewsChanged(2) on the layout, so the layout reacts to the removed child before the
 * forwarded listener runs. Additions are only forwarded.
 */
package coordinator;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class ChildChangeListener implements ViewGroup.OnHierarchyChangeListener {
    public final CoordinatorLayout layout;

    public ChildChangeListener(CoordinatorLayout coordinator) {
        this.layout = coordinator;
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        ViewGroup.OnHierarchyChangeListener listener = this.layout.mOnHierarchyChangeListener;
        if (listener != null) {
            listener.onChildViewAdded(parent, child);
        }
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        CoordinatorLayout coordinator = this.layout;
        coordinator.onChildViewsChanged(2);
        ViewGroup.OnHierarchyChangeListener listener = coordinator.mOnHierarchyChangeListener;
        if (listener != null) {
            listener.onChildViewRemoved(parent, child);
        }
    }
}
