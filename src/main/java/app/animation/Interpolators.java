/*
 * Holds shared interpolation helpers and ready-made interpolator instances. The lerp methods map a
 * fraction onto a value range, and lerpClamped first turns an input position into that fraction,
 * pinning it to the ends. The static interpolators are built once when the class loads and are
 * shared by every caller.
 */
package app.animation;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import app.interpolator.ValueTableInterpolator;

public abstract class Interpolators {
    /**
     * The amount is not clamped, so start 0, stop 10 and amount 1.5 give 15.
     */
    public static float lerp(float start, float stop, float amount) {
        return ((stop - start) * amount) + start;
    }

    /**
     * Example: start 0, stop 100, inputs 10 to 20 and inputValue 15 give fraction 0.5 and result
     * 50. If inputStart equals inputEnd, one of the two early returns always fires, so the
     * division is never reached.
     */
    public static float lerpClamped(float start, float stop, float inputStart, float inputEnd, float inputValue) {
        if (inputValue <= inputStart) {
            return start;
        }
        if (inputValue >= inputEnd) {
            return stop;
        }
        return lerp(start, stop, (inputValue - inputStart) / (inputEnd - inputStart));
    }

    /**
     * The parameter order is start, amount, stop, unlike lerp. The scaled span is rounded before
     * start is added: start 10, stop 20, amount 0.26 gives round(2.6) = 3, so the result is 13.
     */
    public static int lerpInt(int start, float amount, int stop) {
        return Math.round(amount * (stop - start)) + start;
    }

    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final ValueTableInterpolator fastOutSlowIn = new ValueTableInterpolator(ValueTableInterpolator.FAST_OUT_SLOW_IN_VALUES);
    public static final ValueTableInterpolator fastOutLinearIn = new ValueTableInterpolator(ValueTableInterpolator.FAST_OUT_LINEAR_IN_VALUES);
    public static final ValueTableInterpolator linearOutSlowIn = new ValueTableInterpolator(ValueTableInterpolator.LINEAR_OUT_SLOW_IN_VALUES);
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
}
