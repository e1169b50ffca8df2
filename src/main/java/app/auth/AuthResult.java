/*
 * Holder for a numeric result code with its data and message text.
 */
package app.auth;

public final class AuthResult {
    public int code;
    public String data;
    public String message;
}
