/*
 * Feeds one float animator's current value into an ShSwitchView: type 0 drives the inner content
 * rate, type 1 the knob expansion, and any other type the knob position.
 */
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
                // The animator must produce Float values; any other type fails the cast.
                float contentRate = (Float) animation.getAnimatedValue();
                view.setInnerContentRate(contentRate);
                return;
            case 1:
                float expandRate = ((Float) animation.getAnimatedValue());
                view.setKnobExpandRate(expandRate);
                return;
            default:
                float moveRate = ((Float) animation.getAnimatedValue());
                view.setKnobMoveRate(moveRate);
        }
    }
}
