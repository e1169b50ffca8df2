package app.util;

/**
 * Shared click-debounce time (ms) of the certificate list's long press.
 */
public final class FormatUtils {
    public static long lastClickTime;
}
