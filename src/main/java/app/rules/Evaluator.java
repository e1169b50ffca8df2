package app.rules;

import android.content.Context;

import download.cache.StorageManager;

public interface Evaluator {
    /**
     * Returns a bit mask. RuleDocument combines its rules' masks with OR.
     */
    int evaluate(RuleContext ctx, StorageManager sm, Context context);

}
