/*
 * Draws debug lines over a RecyclerView whose layout manager is a CarouselLayoutManager. b sets
 * the stroke width from a dimension resource, then draws one line per entry in items. When y0() is
 * true the line runs at x 0 from q.getTop() to q.getBottom(). Otherwise it runs at y 0 from
 * q.getLeft() to q.getRight(). The stroke colour is recomputed per entry from two fixed colours.
 */
package app.carousel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.I_2;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ColorMath;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Item decoration that draws one debug line per entry of items (empty until its owner sets the
 * list), using the blended colour and the
 * orientation check below.
 */
public final class CarouselDebugDecoration extends I_2 {
    public final Paint linePaint;
    public List items;

    /**
     * The width of 5 and the starting colour are both replaced in b before any line is drawn.
     * items starts as an unmodifiable empty list, so nothing is drawn until the field is
     * reassigned.
     */
    public CarouselDebugDecoration() {
        Paint paint = new Paint();
        this.linePaint = paint;
        this.items = Collections.unmodifiableList(new ArrayList());
        paint.setStrokeWidth(5.0f);
        paint.setColor(-65281);
    }

    @Override
    public final void b(Canvas canvas, RecyclerView recyclerView) {
        // The width is read from resources on every draw, so it follows the current density
        // instead of the value set in the constructor.
        float dimension = recyclerView.getResources().getDimension(2131165466);
        Paint paint = this.linePaint;
        paint.setStrokeWidth(dimension);
        for (CarouselItem item : (List<CarouselItem>) this.items) {
            item.getClass();
            ThreadLocal colorBuffer = ColorMath.buffer;
            // Blend of magenta and blue with a fixed ratio of 0
            float inverseRatio = 1.0f - 0.0f;
            float alpha = Color.alpha(-16776961) * 0.0f + Color.alpha(-65281) * inverseRatio;
            float red = Color.red(-16776961) * 0.0f + Color.red(-65281) * inverseRatio;
            float green = Color.green(-16776961) * 0.0f + Color.green(-65281) * inverseRatio;
            float blue = Color.blue(-16776961) * 0.0f + Color.blue(-65281) * inverseRatio;
            paint.setColor(Color.argb((int) alpha, (int) red, (int) green, (int) blue));
            // Each cast assumes the RecyclerView's layout manager is a CarouselLayoutManager; any
            // other manager throws ClassCastException here.
            if (((CarouselLayoutManager) recyclerView.getLayoutManager()).y0()) {
                canvas.drawLine(0.0f, (float) ((CarouselLayoutManager) recyclerView.getLayoutManager()).q.getTop(), 0.0f, (float) ((CarouselLayoutManager) recyclerView.getLayoutManager()).q.getBottom(), paint);
            } else {
                canvas.drawLine((float) ((CarouselLayoutManager) recyclerView.getLayoutManager()).q.getLeft(), 0.0f, (float) ((CarouselLayoutManager) recyclerView.getLayoutManager()).q.getRight(), 0.0f, paint);
            }
        }
    }
}
