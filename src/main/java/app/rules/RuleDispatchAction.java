/*
 * An action with two modes over one payload. Mode 0 treats the payload as a list of group names
 * and appends them to the context's results. Any other mode treats it as a rule name and runs that
 * rule from the current rule document. The untyped payload must match the mode, or the cast fails.
 */
package app.rules;

import android.content.Context;

import download.cache.StorageManager;

import java.io.Serializable;
import java.util.ArrayList;

public final class RuleDispatchAction implements RuleAction {
    public Serializable payload;
    public final int mode;

    public RuleDispatchAction(int mode) {
        this.mode = mode;
    }


    @Override
    public final int evaluate(RuleContext context,
                              StorageManager logger, Context androidContext) {
        switch (mode) {
            case 0:
                return assignGroups(context, logger, androidContext);
            default:
                return triggerRule(context, logger, androidContext);
        }
    }

    private int assignGroups(RuleContext context, StorageManager logger, Context androidContext) {
        // memberof conditions in RuleGroupAction later match against these appended names.
        // Duplicates are kept, and the list is created only on first use, so earlier entries are
        // never discarded.
        ArrayList groupNames = (ArrayList) payload;
        if (context.results == null) {
            context.results = new ArrayList<String>();
        }
        for (int i = 0; i < groupNames.size(); i++) {
            context.results.add((String) groupNames.get(i));
        }
        return 0;
    }

    private int triggerRule(RuleContext context,
                           StorageManager logger, Context androidContext) {
        RuleDocument rset;
        // context.source must be a RuleDocument, which RuleSet assigns before running its actions. A
        // null or empty name returns 0. An unknown name is logged and returns 1, which stops the
        // enclosing sequence.
        rset = (RuleDocument) context.source;
        String ruleName = (String) payload;
        int res = 0;
        if (ruleName != null && ruleName.length() != 0) {
            ArrayList rules = rset.rules;
            int size = rules.size();
            RuleSet rule = null;
            // The first rule whose name matches exactly, with case counted, is chosen.
            for (int i = 0; i < size; i++) {
                if (((RuleSet) rules.get(i)).name.equals(ruleName)) {
                    rule = (RuleSet) rules.get(i);
                    break;
                }
            }
            res = 1;
            if (rule == null) {
                logger.writeLog(6, "this actionRule is not found");
                return res;
            }
            // Setting skipTriggers makes the target RuleSet run its blocks at once without
            // checking its triggers; RuleSet clears the flag itself afterwards. The target's
            // result becomes this action's result.
            RuleDocument.skipTriggers = true;
            return rule.evaluate(context, logger, androidContext);
        }
        return res;
    }
}
