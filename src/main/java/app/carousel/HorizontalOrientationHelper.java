/*
 * Bounds for a horizontal carousel, read from a CarouselLayoutManager: top 0, bottom o, left C(),
 * right n minus D(). It passes 1 to the OrientationHelper constructor.
 */
package app.carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class HorizontalOrientationHelper extends OrientationHelper {
    public final CarouselLayoutManager layoutManager;

    public HorizontalOrientationHelper(CarouselLayoutManager layoutManager) {
        super(1);
        this.layoutManager = layoutManager;
    }

    @Override
    public final int getBottom() {
        return layoutManager.o;
    }

    @Override
    public final int getLeft() {
        return layoutManager.C();
    }

    @Override
    public final int getRight() {
        // Example: n of 1080 and D() of 32 give a right edge of 1048.
        return layoutManager.n - layoutManager.D();
    }

    @Override
    public final int getTop() {
        return 0;
    }
}
