/*
 * Runs one of two actions chosen by mode. Mode 0 writes message to the logger and the audit log at
 * the severity named by level. Any other mode stores message as a key and level as its value in
 * the shared parameter cache. The same two fields therefore serve either as text and severity or
 * as key and value.
 */
package app.rules;

import android.content.Context;

import download.cache.StorageManager;

import vpn.sdk.VpnState;

public final class LogOrParamAction implements RuleAction {
    public String message;
    public String level;

    public final int mode;

    public LogOrParamAction(int mode) {
        this.mode = mode;
    }

    @Override
    public final int evaluate(RuleContext context,
                              StorageManager logger, Context androidContext) {
        switch (mode) {
            case 0:
                return evaluateToLogs(context, logger, androidContext);
            default:
                return evaluateToVars(context, logger, androidContext);
        }
    }

    private int evaluateToLogs(RuleContext context,
                         StorageManager logger, Context androidContext) {
        String message = this.message;

        String level = this.level;
        // Only the exact names Critical, Information and Warning log anything. Any other level,
        // and a null or empty one, is ignored without a message. Each name pairs a logger level
        // with its own audit severity and event code.
        if ((level != null) && (level.length() > 0)) {
            if (level.equals("Critical")) {
                logger.writeLog(6, message);
                VpnState.writeAuditLog(3, 10002, "Client Verification: " + message);
            } else if (level.equals("Information")) {
                logger.writeLog(4, message);
                VpnState.writeAuditLog(6, 10003, "Client Verification: " + message);
            } else if (level.equals("Warning")) {
                logger.writeLog(5, message);
                VpnState.writeAuditLog(4, 10004, "Client Verification: " + message);
            }

        }

        return 0;
    }

    private int evaluateToVars(RuleContext context,
                          StorageManager logger, Context androidContext) {
        String key = message;
        String value = level;
        // RuleGroupAction reads this cache for param conditions, so a later group can branch on
        // the value stored here.
        RuleDocument.cache.put(key, value);
        return 0;
    }

}
