package app.rules;

import android.content.Context;

import download.cache.StorageManager;

public interface Evaluator {
    /**
     * Returns a bit mask. RuleSet2 combines its rules' masks with OR.
     */
    int evaluate(RuleContext ctx, StorageManager sm, Context context);

}
