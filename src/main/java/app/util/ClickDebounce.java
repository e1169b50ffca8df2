package app.util;

/**
 * Shared click-debounce time (ms) of the certificate list's long press.
 */
public final class ClickDebounce {
    public static long lastClickTime;
}
