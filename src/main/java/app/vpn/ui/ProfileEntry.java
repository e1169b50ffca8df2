/*
 * Immutable profile entry: the name and value are wrapped into one AuthAttribute and stored with a
 * label, an auth type and an integer code.
 */
package app.vpn.ui;

import app.auth.AuthAttribute;
import auth.AuthType;

public final class ProfileEntry {
    public final int code;
    public final String label;
    public final AuthAttribute pair;
    public final AuthType type;

    public ProfileEntry(String name, String value, String label, AuthType type, int code) {
        this.pair = new AuthAttribute(name, value);
        this.type = type;
        this.label = label;
        this.code = code;
    }
}
