package app.vpn.ui;

import android.animation.ValueAnimator;

import net.zenlevik.mobilenow.portal.ShSwitchView;

public final class SwitchAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int animationType;
    public final ShSwitchView view;

    public SwitchAnimatorListener(ShSwitchView view, int animationType) {
        this.animationType = animationType;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.animationType) {
            case 0:
                float floatValue = (Float) animation.getAnimatedValue();
                view.setInnerContentRate(floatValue);
                return;
            case 1:
                float floatValue2 = ((Float) animation.getAnimatedValue());
                view.setKnobExpandRate(floatValue2);
                return;
            default:
                float floatValue3 = ((Float) animation.getAnimatedValue());
                view.setKnobMoveRate(floatValue3);
        }
    }
}
