package auth;

/**
 * Authentication type of a policy or rule. The gateway sends the type as an int that is used as
 * the ordinal, so the declaration order matters: AUTH_LDAP 0, AUTH_LOCALDB 1, AUTH_SMX 9. The
 * names of ordinals 8 and 10 are not known; no code tests for them.
 */
public enum AuthType {
    AUTH_LDAP,
    AUTH_LOCALDB,
    AUTH_RADIUS,
    AUTH_RADIUS_ACCOUNT,
    AUTH_KERVEROS,
    AUTH_HTTP,
    AUTH_CERTIFICATE,
    AUTH_DEVID,
    AUTH_TYPE_8,
    AUTH_SMX,
    AUTH_TYPE_10
}
