/*
 * Builds the matrix that maps a descendant view's local coordinates into a CoordinatorLayout's
 * coordinates. The method recurses to the topmost ancestor below the layout first, so each
 * ancestor's offset and transform, then its negated scroll, are composed before the child's own.
 */
package coordinator;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class CoordinatorUtils {
    public static final ThreadLocal matrices;
    public static final ThreadLocal rects;

    static {
        rects = new ThreadLocal();
        matrices = new ThreadLocal();
    }

    /**
     * Every step pre-multiplies out, so the caller should pass an identity matrix; the layout's
     * own scroll is never applied.
     */
    public static void getDescendantMatrix(CoordinatorLayout layout, View descendant, Matrix out) {
        ViewParent viewParent = descendant.getParent();
        if ((viewParent instanceof View) && viewParent != layout) {
            View view = (View)viewParent;
            getDescendantMatrix(layout, view, out);
            out.preTranslate((float)(-view.getScrollX()), (float)(-view.getScrollY()));
        }
        out.preTranslate((float)descendant.getLeft(), (float)descendant.getTop());
        Matrix matrix = descendant.getMatrix();
        if (!matrix.isIdentity()) {
            out.preConcat(matrix);
        }
    }
}
