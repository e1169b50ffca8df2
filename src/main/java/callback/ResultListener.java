package callback;

/**
 * Result of a screen or step that reports back to whoever started it (privacy agreement, finger
 * and gesture login, permission requests): code 0 is success, msg carries any text result.
 */
public interface ResultListener {
    void onResult(int code, String msg);
}
