/*
 * Keeps one static holder whose target is the current session string, initially empty.
 */
package app.vpn.ui;

import app.compat.TypedHolder;

public abstract class SessionHolder {
    public static final TypedHolder sessionState;

    static {
        sessionState = new TypedHolder(22, false);
        sessionState.target = "";
    }
}
