/*
 * An animator update listener that feeds one animated float into a shape background drawable,
 * chosen by mode: mode 0 treats the value as a corner size and any other mode treats it as an
 * alpha. It holds the layout and the drawable so that each frame updates the same objects.
 */
package app.appbar;

import app.shape.ShapeBackgroundDrawable;
import app.util.FileUtils;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Iterator;

public final class AppBarUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AppBarLayout layout;
    public final ShapeBackgroundDrawable shapeDrawable;
    public final int mode;

    public AppBarUpdateListener(AppBarLayout layout, ShapeBackgroundDrawable shapeDrawable,
                                int mode) {
        this.mode = mode;
        this.layout = layout;
        this.shapeDrawable = shapeDrawable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Only 0 selects the corner path; every other mode value runs the alpha path.
        switch (mode) {
            case 0:
                onAnimationUpdateInternal(animation);
                break;
            default:
                onAnimationUpdateInternal2(animation);
                break;
        }
    }

    private void onAnimationUpdateInternal(ValueAnimator animation) {
        // The animator must produce Float values, or this cast fails.
        float cornerSize = (float) animation.getAnimatedValue();
        shapeDrawable.applyAnimatedValue(cornerSize);
        // If the layout's drawable is also a ShapeBackgroundDrawable, it receives the same corner
        // value, which keeps both in step.
        Drawable bgDrawable = layout.u;
        if (bgDrawable instanceof ShapeBackgroundDrawable) {
            ((ShapeBackgroundDrawable) bgDrawable).applyAnimatedValue(cornerSize);
        }
        Iterator iterator = layout.q.iterator();
        if (iterator.hasNext()) {
            throw FileUtils.castFailure(iterator);
        }
    }

    private void onAnimationUpdateInternal2(ValueAnimator animation) {
        // The float is truncated toward zero, so 254.9 becomes alpha 254.
        int alpha = (int) (float) ((float) animation.getAnimatedValue());
        shapeDrawable.setAlpha(alpha);
        ArrayList arrayList = this.layout.q;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            Object listener = arrayList.get(i);
            if (listener != null) {
                throw new ClassCastException();
            }
            ColorStateList colorStateList = shapeDrawable.drawableState.fillColor;
            if (colorStateList != null) {
                ColorStateList withAlpha = colorStateList.withAlpha(alpha);
                int color = withAlpha.getDefaultColor();
                throw new NullPointerException();
            }
        }
    }
}
