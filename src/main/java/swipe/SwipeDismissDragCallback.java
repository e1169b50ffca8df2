/*
 * Runs a horizontal swipe-to-dismiss drag for a SwipeDismissBehavior. a0 stores the pointer id and
 * the starting left edge, l clamps each horizontal position to the allowed side, m pins the top,
 * and c0 fades the view with distance. d0 then picks a dismiss or return target and hands it to
 * behavior.a.o. t0 uses activePointerId to accept only the pointer already being dragged.
 */
package swipe;

import app.compat.ViewAnimationCompat;
import app.compat.ViewCompat2;
import app.compat.ViewCompatHelper;

import app.background.BackgroundTask;

import android.support.v4.media.session.f;
import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.WeakHashMap;

public final class SwipeDismissDragCallback extends f {

    public int           activePointerId;
    public final SwipeDismissBehavior behavior;
    /**
     * The left edge at capture time; every clamp, fade and target in this class is measured from
     * it.
     */
    public int           originalLeft;

    public SwipeDismissDragCallback(SwipeDismissBehavior behavior2) {
        this.behavior = behavior2;
        this.activePointerId = -1;
    }

    @Override
    public int G(View view) {
        return view.getWidth();
    }

    @Override
    public void a0(View view, int i) {
        this.activePointerId = i;
        this.originalLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            // behavior.c is true only while the parent call runs.
            this.behavior.c = true;
            parent.requestDisallowInterceptTouchEvent(true);
            this.behavior.c = false;
        }
    }

    @Override
    public void b0(int i) {
    }

    @Override
    public void c0(View view, int i, int i2) {
        // Fading starts past width times behavior.e and ends at width times behavior.f. With width
        // 200 and values 0.1 and 0.6, the bounds are 20 and 120, so a 70 px shift gives alpha 1 -
        // 50/100 = 0.5.
        float width = ((float) view.getWidth()) * this.behavior.e;
        float width2 = ((float) view.getWidth()) * this.behavior.f;
        float abs = (float) Math.abs(i - this.originalLeft);
        if (abs <= width) {
            view.setAlpha(1.0f);
        } else if (abs >= width2) {
            view.setAlpha(0.0f);
        } else {
            view.setAlpha(Math.min(Math.max(0.0f, 1.0f - (abs - width) / (width2 - width)), 1.0f));
        }
    }

    @Override
    public void d0(View view, float f, float f2) {
        boolean z;
        int i;
        this.activePointerId = -1;
        int width2 = view.getWidth();
        // A nonzero f decides by sign: behavior.d 2 accepts either sign, 0 accepts positive, 1
        // accepts negative, and other values accept none. When getLayoutDirection returns 1, the
        // sign rule for 0 and 1 is swapped.
        if (f != 0.0f) {
            WeakHashMap weakHashMap = ViewCompatHelper.viewMap;
            boolean z2 = ViewCompat2.getLayoutDirection(view) == 1;
            int i2 = this.behavior.d;
            if (i2 == 2) {
                z = true;
            } else if (i2 == 0) {
                if (z2) {
                    if (f < 0.0f) {
                        z = true;
                    } else {
                        z = false;
                    }
                } else if (f > 0.0f) {
                    z = true;
                } else {
                    z = false;
                }
            } else if (i2 != 1) {
                z = false;
            } else if (z2) {
                if (f > 0.0f) {
                    z = true;
                } else {
                    z = false;
                }
            } else if (f < 0.0f) {
                z = true;
            } else {
                z = false;
            }
        } else {
            // With f zero, the view must have moved at least half its width, which is 100 px for a
            // 200 px view.
            z = Math.abs(view.getLeft() - this.originalLeft) >= Math.round(((float) view.getWidth()) * 0.5f);
        }
        if (z) {
            // A dismissed view leaves one full width to the left when f is negative or the view is
            // already left of its start, and to the right otherwise.
            if (f < 0.0f || view.getLeft() < this.originalLeft) {
                i = this.originalLeft - width2;
            } else {
                i = this.originalLeft + width2;
            }
        } else {
            i = this.originalLeft;
        }
        // When behavior.a.o returns true, a BackgroundTask carrying the dismiss result is posted
        // for the next animation frame.
        if (this.behavior.a.o(i, view.getTop())) {
            BackgroundTask runnable = new BackgroundTask(this.behavior, view, z);
            WeakHashMap weakHashMap2 = ViewCompatHelper.viewMap;
            ViewAnimationCompat.postOnAnimation(view, runnable);
        } else if (z && this.behavior.b != null) {
            // A view already at its dismiss target has nothing to settle: its listener is told now.
            this.behavior.b.onDismiss(view);
        }
    }

    @Override
    public int l(View view, int i) {
        int i2;
        int width;
        int width2;
        WeakHashMap weakHashMap = ViewCompatHelper.viewMap;
        boolean z = ViewCompat2.getLayoutDirection(view) == 1;
        int i3 = this.behavior.d;
        // For d 0 the range runs from originalLeft to one width right, mirrored to the left when
        // the direction is 1; d 1 is the reverse, and other values allow a full width either way.
        // With originalLeft 0, width 200 and d 0, -50 clamps to 0 and 250 clamps to 200.
        if (i3 == 0) {
            if (z) {
                width = this.originalLeft - view.getWidth();
                width2 = this.originalLeft;
                i2 = width2;
            } else {
                width = this.originalLeft;
                width2 = view.getWidth() + width;
                i2 = width2;
            }
        } else if (i3 != 1) {
            width = this.originalLeft - view.getWidth();
            i2 = view.getWidth() + this.originalLeft;
        } else if (z) {
            width = this.originalLeft;
            width2 = view.getWidth() + width;
            i2 = width2;
        } else {
            width = this.originalLeft - view.getWidth();
            width2 = this.originalLeft;
            i2 = width2;
        }
        return Math.min(Math.max(width, i), i2);
    }

    @Override
    public int m(View view, int i) {
        return view.getTop();
    }

    @Override
    public boolean t0(View view, int i) {
        int i2 = this.activePointerId;
        // Capture is accepted when no pointer is tracked or it is the same pointer, and behavior.s
        // approves the view.
        return (i2 == -1 || i2 == i) && this.behavior.s(view);
    }
}
