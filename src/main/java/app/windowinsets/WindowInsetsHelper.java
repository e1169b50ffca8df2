/*
 * Static wrappers over platform window-insets APIs: building inset animations and their bounds,
 * setting insets on a builder, and toggling light status-bar and navigation-bar appearance.
 */
package app.windowinsets;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

public abstract class WindowInsetsHelper {
    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound, Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    public static WindowInsetsAnimation createAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

    public static void noOp() {
        // Intentionally empty.
    }

    public static void setInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        builder.setInsets(typeMask, insets);
    }

    public static void setLightStatusBars(WindowInsetsController windowInsetsController) {
        // The second argument is the mask, so only this flag's bit changes and other appearance
        // flags keep their state.
        windowInsetsController.setSystemBarsAppearance(0x00000008, 0x00000008);
    }

    public static void clearLightStatusBars(WindowInsetsController windowInsetsController) {
        // Passing 0 as the value under the same mask clears just this bit.
        windowInsetsController.setSystemBarsAppearance(0, 0x00000008);
    }

    public static void setLightNavigationBars(WindowInsetsController windowInsetsController) {
        // Uses a different bit than the status-bar pair, so each bar's appearance can be set
        // independently.
        windowInsetsController.setSystemBarsAppearance(0x00000010, 0x00000010);
    }

    public static void clearLightNavigationBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, 0x00000010);
    }
}
