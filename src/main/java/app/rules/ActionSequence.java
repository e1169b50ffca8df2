/*
 * A named, ordered list of rule actions that run one after another. The negated flag makes the
 * enclosing RuleGroupAction keep this sequence back as its fallback.
 */
package app.rules;

import android.content.Context;

import download.cache.StorageManager;

import java.util.ArrayList;

public final class ActionSequence implements Evaluator {
    public String name;
    public ArrayList actions;
    public boolean negated;

    @Override
    public final int evaluate(RuleContext context,
                              StorageManager logger, Context androidContext) {
        ArrayList blocks = actions;
        // Results are OR-ed together. A set bit 1 (end rule) or bit 2 (terminate session) stops
        // the loop, so later actions never run; for example, results 0 then 2 return 2 and skip
        // the rest.
        int res = 0;
        for (Object block : blocks) {
            RuleAction rule = (RuleAction) block;
            res |= rule.evaluate(context, logger, androidContext);
            if (((1 & res) != 0) || ((2 & res) != 0)) {
                break;
            }
        }
        return res;
    }
}
