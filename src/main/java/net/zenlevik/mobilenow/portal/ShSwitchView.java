package net.zenlevik.mobilenow.portal;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.databinding.InverseBindingListener;

import app.vpn.ui.SwitchAnimatorListener;
import app.vpn.ui.SwitchGestureListener;
import app.vpn.ui.SwitchToggleListener;

/**
 * iOS-style switch: a rounded track whose white inner content shrinks away to show the tint when on,
 * and a round knob that slides from left (off) to right (on) and stretches while pressed. Toggles on
 * tap and on drag (SwitchGestureListener); the three ValueAnimators drive the rates through
 * SwitchAnimatorListener. The toggle listener hears only the user's changes, not setChecked.
 */
public class ShSwitchView extends View {
    private static final long DURATION = 300L;
    private static final int TINT_COLOR = 0xFF51D367;
    private static final int OFF_BORDER_COLOR = 0xFFE3E3E3;

    /** Knob position the gestures are heading to (true = right). */
    public boolean checked;
    /** The committed state, what isChecked returns and listeners hear. */
    public boolean currentChecked;
    /** currentChecked when the finger went down. */
    public boolean checkedAtDown;
    /** Drives the white inner content (rate 1 = track covered, off look); SwitchAnimatorListener 0. */
    public ValueAnimator innerContentAnimator;
    /** Drives the knob stretch while pressed; SwitchAnimatorListener 1. */
    public ValueAnimator knobExpandAnimator;
    /** Drives the knob position (rate 1 = right, on); SwitchAnimatorListener 2. */
    public ValueAnimator knobMoveAnimator;
    public float innerContentRate = 1.0f;
    public float knobExpandRate;
    public float knobMoveRate;
    /** A drag past this x moves the knob to the right. */
    public float thresholdX;
    public SwitchToggleListener toggleListener;

    private final GestureDetector gestureDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new SwitchGestureListener(this));
        innerContentAnimator = newAnimator(0);
        knobExpandAnimator = newAnimator(1);
        knobMoveAnimator = newAnimator(2);
        setClickable(true);
    }

    private ValueAnimator newAnimator(int type) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new SwitchAnimatorListener(this, type));
        return animator;
    }

    public void setInnerContentRate(float rate) {
        this.innerContentRate = rate;
        invalidate();
    }

    public void setKnobExpandRate(float rate) {
        this.knobExpandRate = rate;
        invalidate();
    }

    public void setKnobMoveRate(float rate) {
        this.knobMoveRate = rate;
        invalidate();
    }

    public boolean isChecked() {
        return currentChecked;
    }

    /** Sets the state at once, without animation and without calling the toggle listener. */
    public void setChecked(boolean on) {
        if (currentChecked == on && checked == on) {
            return;
        }
        innerContentAnimator.cancel();
        knobExpandAnimator.cancel();
        knobMoveAnimator.cancel();
        checked = on;
        currentChecked = on;
        innerContentRate = on ? 0.0f : 1.0f;
        knobMoveRate = on ? 1.0f : 0.0f;
        knobExpandRate = 0.0f;
        invalidate();
    }

    public void setOnCheckedChangeListener(SwitchToggleListener listener) {
        this.toggleListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // End of a press or drag: the knob shrinks back, and a drag that moved the knob commits.
            if (!checked) {
                innerContentAnimator.setFloatValues(innerContentRate, 1.0f);
                innerContentAnimator.start();
            }
            knobExpandAnimator.setFloatValues(knobExpandRate, 0.0f);
            knobExpandAnimator.start();
            if (currentChecked != checked) {
                currentChecked = checked;
                if (toggleListener != null) {
                    toggleListener.onSwitchToggled(this, currentChecked);
                }
            }
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (51 * density), widthMeasureSpec);
        int height = resolveSize((int) (31 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        thresholdX = w / 2.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2.0f;
        float border = Math.max(1.0f, 1.5f * density);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        int alpha = isEnabled() ? 255 : 110;

        // Track: tint, covered by the off-border colour as the inner content grows.
        paint.setColor(blend(TINT_COLOR, OFF_BORDER_COLOR, innerContentRate));
        paint.setAlpha(alpha);
        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Inner white content, scaled about the centre by the inner-content rate.
        float innerW = (w - 2 * border) * innerContentRate;
        float innerH = (h - 2 * border) * innerContentRate;
        if (innerW > 0 && innerH > 0) {
            float cx = left + w / 2.0f;
            float cy = top + h / 2.0f;
            paint.setColor(Color.WHITE);
            paint.setAlpha(alpha);
            rect.set(cx - innerW / 2.0f, cy - innerH / 2.0f, cx + innerW / 2.0f, cy + innerH / 2.0f);
            canvas.drawRoundRect(rect, innerH / 2.0f, innerH / 2.0f, paint);
        }

        // Knob: a circle that stretches by a third of its size while pressed and slides by the move rate.
        float knobH = h - 2 * border;
        float knobW = knobH * (1.0f + knobExpandRate / 3.0f);
        float travel = w - 2 * border - knobW;
        float knobLeft = left + border + travel * knobMoveRate;
        rect.set(knobLeft, top + border, knobLeft + knobW, top + border + knobH);
        paint.setColor(0x33000000);
        paint.setAlpha(isEnabled() ? 0x33 : 0x16);
        canvas.drawRoundRect(rect, knobH / 2.0f, knobH / 2.0f, paint);
        rect.inset(border / 2.0f, border / 2.0f);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawRoundRect(rect, knobH / 2.0f, knobH / 2.0f, paint);
    }

    private static int blend(int from, int to, float rate) {
        rate = Math.max(0.0f, Math.min(1.0f, rate));
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * rate);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * rate);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * rate);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * rate);
        return Color.argb(a, r, g, b);
    }

    /**
     * Binding adapter for a two-way bound switch: the user's toggles go to listener (if any) and then
     * to checkedAttrChanged, which copies the state into the model.
     */
    public static void bindListeners(ShSwitchView view, final SwitchToggleListener listener,
                                     final InverseBindingListener checkedAttrChanged) {
        if (listener == null && checkedAttrChanged == null) {
            view.setOnCheckedChangeListener(null);
            return;
        }
        view.setOnCheckedChangeListener(new SwitchToggleListener() {
            @Override
            public void onSwitchToggled(ShSwitchView switchView, boolean isChecked) {
                if (listener != null) {
                    listener.onSwitchToggled(switchView, isChecked);
                }
                if (checkedAttrChanged != null) {
                    checkedAttrChanged.onChange();
                }
            }
        });
    }

    /** Binding adapter for the checked state; leaves the view alone when it already shows it. */
    public static void bindChecked(ShSwitchView view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }
}
