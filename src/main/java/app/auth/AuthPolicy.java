/*
 * Decides whether an authentication policy can be used, by testing its own type and level and then
 * its list of AuthRule fallbacks. checkCurrentRule and checkRuleAvailable test the primary pair
 * first. If it fails, they walk rules from the start through advanceRule and leave ruleIndex at
 * the first rule that passes. isRuleSupported accepts more types than isRuleEnabled. Both checks
 * return false whenever allowedValues is non-null.
 */
package app.auth;

import java.util.ArrayList;

import app.flags.FlagUtils;
import auth.AuthType;

public final class AuthPolicy {
    public int authMode;
    public String description;
    public String host;
    public String name;
    public String path;
    public int retryCount;
    public String token;
    /**
     * rules holds AuthRule objects, cast on read; ruleIndex -1 means no rule has been reached yet.
     */
    public final ArrayList rules = new ArrayList();
    public int ruleIndex = -1;
    public int currentRule = -1;
    public int authType;
    public int authLevel;
    public String[] allowedValues;
    // Auth-method name sent as the request's method (SyferLock), and non-zero when the policy keeps a
    // second secret that is stored and prefilled.
    public String method;
    public int secretStorage;

    /**
     * Increments before testing and never stops at the end. With 2 rules and a start of -1, the
     * calls return true, true, then false, leaving ruleIndex at 2.
     */
    public final boolean advanceRule() {
        int next = this.ruleIndex + 1;
        this.ruleIndex = next;
        return next < this.rules.size();
    }

    public final boolean isRuleEnabled(int type, int level) {
        if (this.allowedValues != null) {
            return false;
        }
        // Type numbers below 0 or above 10 count as enabled with no lookup.
        if (type > 10 || type < 0) {
            return true;
        }
        AuthType kind = AuthType.values()[type];
        // level indexes the FlagUtils.ordinals(3) table and must be a valid index into it. The
        // mapped value only matters for AUTH_CERTIFICATE.
        int levelValue = FlagUtils.ordinals(3)[level];
        // Enabled are AUTH_LDAP, AUTH_LOCALDB, AUTH_RADIUS, AUTH_RADIUS_ACCOUNT, AUTH_KERVEROS and
        // AUTH_HTTP, plus AUTH_CERTIFICATE only when the mapped level is 2.
        if (kind != AuthType.AUTH_LDAP && kind != AuthType.AUTH_LOCALDB && kind != AuthType.AUTH_RADIUS && kind != AuthType.AUTH_RADIUS_ACCOUNT && kind != AuthType.AUTH_KERVEROS && kind != AuthType.AUTH_HTTP && (kind != AuthType.AUTH_CERTIFICATE || levelValue != 2)) {
            return false;
        }
        return true;
    }

    public final boolean isRuleSupported(int type, int level) {
        if (type > 10 || type < 0) {
            return true;
        }
        AuthType kind = AuthType.values()[type];
        int levelValue = FlagUtils.ordinals(3)[level];
        // This set adds AUTH_SMX. AUTH_CERTIFICATE at mapped level 2 also needs authMode 1 or 2,
        // and AUTH_DEVID passes at mapped level 3.
        if (kind != AuthType.AUTH_LDAP && kind != AuthType.AUTH_LOCALDB && kind != AuthType.AUTH_RADIUS && kind != AuthType.AUTH_RADIUS_ACCOUNT && kind != AuthType.AUTH_KERVEROS && kind != AuthType.AUTH_SMX && kind != AuthType.AUTH_HTTP) {
            if (kind == AuthType.AUTH_CERTIFICATE && levelValue == 2) {
                int mode = this.authMode;
                if (mode == 2 || mode == 1) {
                    return true;
                }
            } else if (kind == AuthType.AUTH_DEVID && levelValue == 3) {
                return true;
            }
            return false;
        }
        return true;
    }

    public final boolean checkCurrentRule() {
        if (isRuleEnabled(this.authType, this.authLevel)) {
            return true;
        }
        // Resetting to -1 is needed because advanceRule increments before the first read, so the
        // scan starts at rule 0.
        this.ruleIndex = -1;
        while (advanceRule()) {
            AuthRule authRule = (AuthRule) this.rules.get(this.ruleIndex);
            int type = authRule.authType;
            int level = authRule.authLevel;
            if (isRuleEnabled(type, level)) {
                return true;
            }
        }
        return false;
    }

    public final boolean checkRuleAvailable() {
        // A non-null allowedValues rules out the primary pair and every rule before any type is
        // checked.
        if (this.allowedValues != null) {
            return false;
        }
        if (isRuleSupported(this.authType, this.authLevel)) {
            return true;
        }
        this.ruleIndex = -1;
        while (advanceRule()) {
            AuthRule authRule = (AuthRule) this.rules.get(this.ruleIndex);
            int type = authRule.authType;
            int level = authRule.authLevel;
            if (isRuleSupported(type, level)) {
                return true;
            }
        }
        return false;
    }
}
