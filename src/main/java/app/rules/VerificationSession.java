/*
 * Holds what a scheduled re-check needs: the manager that owns the Timer and stopConnection, plus
 * the rule context, the Android context and the logger. RuleSet writes delaySeconds and
 * periodSeconds just before scheduling and reads them back to compute the Timer's delays in
 * milliseconds.
 */
package app.rules;

import android.content.Context;

import app.core2.AppHelper;

import download.cache.StorageManager;

public final class VerificationSession {
    public final Context androidContext;
    public final StorageManager logger;
    public final RuleContext ruleContext;
    public final AppHelper manager;
    public long delaySeconds;
    public long periodSeconds;

    public VerificationSession(AppHelper manager,
                               RuleContext ruleContext,
                               Context androidContext,
                               StorageManager logger) {
        this.manager = manager;
        this.ruleContext = ruleContext;
        this.androidContext = androidContext;
        this.logger = logger;
    }
}
