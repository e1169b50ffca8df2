package common;

import android.content.Context;

/**
 * One row of the engine error table (vpn.sdk.VpnState.getErrorMessage): title and message of an engine error code.
 * entries holds codes 0..99; each starts with the generic error title and text, and getErrorMessage replaces them
 * for the codes it knows.
 */
public final class ErrorInfo {
    public final String title;
    public final String message;

    public static final ErrorInfo[] entries = new ErrorInfo[100];

    static {
        Context context = vpn.sdk.VpnState.applicationContext;
        String title = context != null ? context.getString(2131886331) : "";
        String message = context != null ? context.getString(2131886539) : "";
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new ErrorInfo(title, message);
        }
    }

    public ErrorInfo(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
