/*
 * An action whose only effect is its return code: mode 0 returns 1 to end the current rule, and
 * any other mode returns 2 to terminate the session. ActionSequence, RuleGroupAction and RuleSet
 * stop their loops on either bit, and VerificationTask stops the connection on bit 2.
 */
package app.rules;

import android.content.Context;

import download.cache.StorageManager;

public final class ResultAction implements RuleAction {
    public final int mode;

    public ResultAction(int mode) {
        this.mode = mode;
    }


    @Override
    public final int evaluate(RuleContext context,
                              StorageManager logger, Context androidContext) {
        switch (mode) {
            case 0:
                return endRule(context, logger, androidContext);
            default:
                return terminateSession(context, logger, androidContext);
        }
    }

    private int endRule(RuleContext context,
                         StorageManager logger, Context androidContext) {
        return 1;
    }

    private int terminateSession(RuleContext context, StorageManager logger, Context androidContext) {
        return 2;
    }
}
