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
        if (e2.getX() > view.thresholdX) {
            boolean z2 = view.checked;
            if (!z2) {
                view.checked = true ^ z2;
                view.knobMoveAnimator.setFloatValues(view.knobMoveRate, 1.0f);
                view.knobMoveAnimator.start();
                view.innerContentAnimator.setFloatValues(view.innerContentRate, 0.0f);
                view.innerContentAnimator.start();
            }
        } else {
            boolean z2 = view.checked;
            if (z2) {
                view.checked = !z2;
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
        boolean z2 = view.checked;
        view.currentChecked = z2;
        if (view.checkedAtDown == z2) {
            view.currentChecked = !z2;
            view.checked = !z2;
        }
        boolean z3 = view.checked;
        if (z3) {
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
        view.knobExpandAnimator.setFloatValues(new float[]{view.knobExpandRate, 0.0f});
        view.knobExpandAnimator.start();
        SwitchToggleListener switchToggleListener = view.toggleListener;
        if (switchToggleListener != null) {
            boolean z4 = view.currentChecked;
            if (z4 != view.checkedAtDown) {
                switchToggleListener.onSwitchToggled(view, z4);
            }
        }
        return true;
    }
}
