/*
 * Builds a menu popup lazily for an anchor view and shows it: getPopup picks a single-level or
 * cascading popup from the display size and copies the helper's settings into it, show applies
 * icon and position options before displaying, and dismiss closes it and drops the reference so
 * the next show builds a fresh one. gravity, overlapAnchor and presenterCallback are read only
 * when the popup is created, so changes made after the first getPopup call do not reach the
 * existing popup.
 */
package app.popup;

import viewcompat.ViewCompat2;
import viewcompat.ViewCompatCore;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.WeakHashMap;

/** Presents a menu as a popup anchored to another view. */
public class PopupMenuHelper {

    public final Context context;
    public final MenuBuilder menu;
    public final boolean isSubMenu;

    /**
     * Passed to the popup constructor; show replaces the popup's offset when willDropShadow is
     * set.
     */
    public final int horizontalOffset;

    public View anchorView;
    public MenuPopup popup;
    public MenuCallback2 presenterCallback;
    public PopupWindow.OnDismissListener dismissListener;
    /**
     * Installed as the dismiss listener on every popup this helper creates.
     */
    public final InternalDismissListener internalDismissListener = new InternalDismissListener(this);

    public int gravity = Gravity.START;
    public boolean overlapAnchor;

    public PopupMenuHelper(
            Context context,
            MenuBuilder menu,
            View anchorView,
            boolean isSubMenu,
            int horizontalOffset,
            int defStyleRes) {
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.isSubMenu = isSubMenu;
        this.horizontalOffset = horizontalOffset;
    }

    /** Returns the popup, creating and initializing it (including its anchor view) on first use. */
    public final MenuPopup getPopup() {
        if (popup == null) {

            final MenuPopup newPopup;

            final Display display =
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay();
            final Point displaySize = new Point();
            ViewCompatHelper.getRealSize(display, displaySize);
            final int smallestWidth = Math.min(displaySize.x, displaySize.y);
            // Uses the smaller side of the real display size, so rotation does not change the
            // choice: below the dimension resource a single-level popup is used, and otherwise a
            // cascading one.
            if (smallestWidth < context.getResources().getDimensionPixelSize(2131165206)) {
                newPopup =
                        new StandardMenuPopup(context, anchorView, horizontalOffset, isSubMenu);
            } else {
                newPopup =
                        new CascadingMenuPopup(
                                context, menu, anchorView, horizontalOffset, isSubMenu);
            }

            newPopup.setMenu(menu);
            newPopup.setOnDismissListener(internalDismissListener);
            newPopup.setAnchorView(anchorView);
            newPopup.setCallback(presenterCallback);
            newPopup.setOverlapAnchor(overlapAnchor);
            newPopup.setGravity(gravity);

            popup = newPopup;
        }
        return popup;
    }

    public final boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            popup.dismiss();
        }
        // Cleared in every case, and the listener below runs even when nothing was showing.
        popup = null;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Presents the menu.
     *
     * @param initialX The popup's horizontal offset
     * @param initialY The popup's vertical offset
     * @param willDropShadow Whether the offsets and the epicenter bounds are applied
     * @param forceShowIcon The popup's intended icon display state
     */
    public final void show(int initialX, int initialY, boolean willDropShadow, boolean forceShowIcon) {
        final MenuPopup popup = getPopup();
        popup.setForceShowIcon(forceShowIcon);

        if (willDropShadow) {
            WeakHashMap viewMap = ViewCompatCore.viewMap;
            // START gravity resolves to RIGHT under a right-to-left layout direction, and in that
            // case the x offset is reduced by the anchor width.
            if ((Gravity.getAbsoluteGravity(
                                    gravity,
                                    ViewCompat2.getLayoutDirection(anchorView))
                            & Gravity.HORIZONTAL_GRAVITY_MASK)
                    == Gravity.RIGHT) {
                initialX -= anchorView.getWidth();
            }

            popup.setHorizontalOffset(initialX);
            popup.setVerticalOffset(initialY);

            final float density = context.getResources().getDisplayMetrics().density;
            // The epicenter is a square 48dp wide centred on (initialX, initialY); at density 2,
            // halfSize is 48 px, so the bounds span 96 px each way.
            final int halfSize = (int) (48 * density / 2);

            popup.epicenterBounds =
                    new Rect(
                            initialX - halfSize,
                            initialY - halfSize,
                            initialX + halfSize,
                            initialY + halfSize);
        }

        popup.show();
    }
}
