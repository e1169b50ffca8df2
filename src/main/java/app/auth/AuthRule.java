/*
 * One fallback entry: the type and level numbers that AuthPolicy checks, plus a name and
 * description.
 */
package app.auth;

public final class AuthRule {
    public int authLevel;
    public int authType;
    public String description;
    public String name;
}
