/*
 * Lets touches inside a dialog's content area pass through untouched and sends touches outside it
 * to the dialog itself. A release outside is rewritten as ACTION_OUTSIDE. The content bounds are
 * the content view's frame shifted by the left and top of the Rect given at construction.
 */
package dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class DialogTouchListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int left;
    public final int top;

    public DialogTouchListener(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        this.left = rect.left;
        this.top = rect.top;
        ViewConfiguration viewConfig = ViewConfiguration.get(dialog.getContext());
        viewConfig.getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        View contentView = view.findViewById(android.R.id.content);
        int contentLeft = left + contentView.getLeft();
        int contentRight = contentLeft + contentView.getWidth();
        int contentTop = top + contentView.getTop();
        int contentBottom = contentTop + contentView.getHeight();

        // For example, left 16, content left 0 and width 300 give an x range of 16 to 316; touches
        // there return false and are handled normally.
        RectF touchBounds = new RectF(contentLeft, contentTop, contentRight, contentBottom);
        if (touchBounds.contains(event.getX(), event.getY())) {
            return false;
        }

        MotionEvent outsideEvent = MotionEvent.obtain(event);
        // Only ACTION_UP is rewritten; down and move events reach the dialog with their original
        // action.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        // Called for every touch outside the content area, before the copy is passed to the
        // dialog.
        view.performClick();
        return dialog.onTouchEvent(outsideEvent);
    }
}
