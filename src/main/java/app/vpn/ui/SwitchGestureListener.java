/*
 * Turns touch gestures on an ShSwitchView into state changes and animations. A press records the
 * starting state and grows the knob. A drag sets checked by which side of thresholdX the finger is
 * on. A tap release flips the switch if the drag did not, settles the animations and notifies the
 * toggle listener. The state lives in the view's checked, currentChecked and checkedAtDown fields.
 */
package app.vpn.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import net.zenlevik.mobilenow.portal.ShSwitchView;

public final class SwitchGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final ShSwitchView view;
    public SwitchGestureListener(ShSwitchView view) { this.view = view; }

    @Override
    public final boolean onDown(MotionEvent e) {
        ShSwitchView view = this.view;
        // A disabled switch does not consume the press, so nothing is recorded or animated.
        if (!view.isEnabled()) {
            return false;
        }
        view.checkedAtDown = view.currentChecked;
        view.innerContentAnimator.setFloatValues(new float[]{view.innerContentRate, 0.0f});
        view.innerContentAnimator.start();
        view.knobExpandAnimator.setFloatValues(new float[]{view.knobExpandRate, 1.0f});
        view.knobExpandAnimator.start();
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        ShSwitchView view = this.view;
        // Animations start only when the side changes, so repeated scroll events on the same side
        // do nothing.
        if (e2.getX() > view.thresholdX) {
            boolean wasChecked = view.checked;
            if (!wasChecked) {
                view.checked = true ^ wasChecked;
                view.knobMoveAnimator.setFloatValues(view.knobMoveRate, 1.0f);
                view.knobMoveAnimator.start();
                view.innerContentAnimator.setFloatValues(view.innerContentRate, 0.0f);
                view.innerContentAnimator.start();
            }
        } else {
            boolean wasChecked = view.checked;
            if (wasChecked) {
                view.checked = !wasChecked;
                view.knobMoveAnimator.setFloatValues(new float[]{view.knobMoveRate, 0.0f});
                view.knobMoveAnimator.start();
            }
        }
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        ShSwitchView view = this.view;
        boolean wasChecked = view.checked;
        view.currentChecked = wasChecked;
        // If checked still equals the state at press time, the tap flips it: a switch pressed
        // while off with no drag ends up on.
        if (view.checkedAtDown == wasChecked) {
            view.currentChecked = !wasChecked;
            view.checked = !wasChecked;
        }
        boolean checkedNow = view.checked;
        if (checkedNow) {
            view.knobMoveAnimator.setFloatValues(view.knobMoveRate, 1.0f);
            view.knobMoveAnimator.start();
            view.innerContentAnimator.setFloatValues(view.innerContentRate, 0.0f);
            view.innerContentAnimator.start();
        } else {
            view.knobMoveAnimator.setFloatValues(new float[]{view.knobMoveRate, 0.0f});
            view.knobMoveAnimator.start();
            view.innerContentAnimator.setFloatValues(new float[]{view.innerContentRate, 1.0f});
            view.innerContentAnimator.start();
        }
        // The knob always shrinks back on release, undoing the expansion from onDown.
        view.knobExpandAnimator.setFloatValues(new float[]{view.knobExpandRate, 0.0f});
        view.knobExpandAnimator.start();
        SwitchToggleListener switchToggleListener = view.toggleListener;
        if (switchToggleListener != null) {
            boolean isChecked = view.currentChecked;
            // After the steps above, currentChecked always differs from checkedAtDown, so a set
            // listener is called on each tap release.
            if (isChecked != view.checkedAtDown) {
                switchToggleListener.onSwitchToggled(view, isChecked);
            }
        }
        return true;
    }
}
