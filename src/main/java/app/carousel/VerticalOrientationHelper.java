/*
 * Bounds for a vertical carousel, read from a CarouselLayoutManager: left 0, right n, top E(),
 * bottom o minus B(). It passes 0 to the OrientationHelper constructor.
 */
package app.carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class VerticalOrientationHelper extends OrientationHelper {
    public final CarouselLayoutManager layoutManager;

    public VerticalOrientationHelper(CarouselLayoutManager layoutManager) {
        super(0);
        this.layoutManager = layoutManager;
    }

    @Override
    public final int getBottom() {
        CarouselLayoutManager carouselLayoutManager = this.layoutManager;
        // Example: o of 2000 and B() of 48 give a bottom edge of 1952.
        return carouselLayoutManager.o - carouselLayoutManager.B();
    }

    @Override
    public final int getLeft() {
        return 0;
    }

    @Override
    public final int getRight() {
        return layoutManager.n;
    }

    @Override
    public final int getTop() {
        return layoutManager.E();
    }
}
