/*
 * Name and value pair; the name is fixed, the value can be replaced, and changed starts false.
 */
package app.auth;

public final class AuthAttribute {
    public boolean changed = false;
    public final String name;
    public String value;

    public AuthAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
