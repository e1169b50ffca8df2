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
        view.knobAnimator.setFloatValues(new float[]{view.knobRate, 0.0f});
        view.knobAnimator.start();
        view.expandAnimator.setFloatValues(new float[]{view.expandRate, 1.0f});
        view.expandAnimator.start();
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        ShSwitchView view = this.view;
        if (e2.getX() > view.thresholdX) {
            boolean z2 = view.checked;
            if (!z2) {
                view.checked = true ^ z2;
                view.contentAnimator.setFloatValues(view.contentRate, 1.0f);
                view.contentAnimator.start();
                view.knobAnimator.setFloatValues(view.knobRate, 0.0f);
                view.knobAnimator.start();
            }
        } else {
            boolean z2 = view.checked;
            if (z2) {
                view.checked = !z2;
                view.contentAnimator.setFloatValues(new float[]{view.contentRate, 0.0f});
                view.contentAnimator.start();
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
            view.contentAnimator.setFloatValues(view.contentRate, 1.0f);
            view.contentAnimator.start();
            view.knobAnimator.setFloatValues(view.knobRate, 0.0f);
            view.knobAnimator.start();
        } else {
            view.contentAnimator.setFloatValues(new float[]{view.contentRate, 0.0f});
            view.contentAnimator.start();
            view.knobAnimator.setFloatValues(new float[]{view.knobRate, 1.0f});
            view.knobAnimator.start();
        }
        view.expandAnimator.setFloatValues(new float[]{view.expandRate, 0.0f});
        view.expandAnimator.start();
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
