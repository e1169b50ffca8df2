/*
 * A named rule made of triggers that decide when it fires and RuleGroupAction blocks that run when
 * it does. When RuleDocument.skipTriggers is set by a triggerrule action, evaluate runs the blocks
 * directly. Otherwise it ORs the trigger types into a mask and runs the blocks when the context
 * flags share a bit with that mask. When flag bit 2 is also set, type 4 triggers schedule
 * re-evaluation on the session's Timer through VerificationTask. Block results are OR-ed, and bit
 * 1 or 2 stops further blocks.
 */
package app.rules;

import android.content.Context;
import android.util.Log;

import app.cache.IconCacheBrowser;

import app.core2.AppHelper;

import download.cache.StorageManager;

import java.util.ArrayList;
import java.util.Timer;

public final class RuleSet implements Evaluator {

    public String name;
    public ArrayList<Trigger> ruleChecks;
    public ArrayList<RuleGroupAction> actions;
    public VerificationSession timer;
    public RuleDocument ruleDocument;

    @Override
    public final int evaluate(RuleContext context,
                              StorageManager logger, Context androidContext) {
        final ArrayList<RuleGroupAction> blocks = this.actions;
        ArrayList<Trigger> ruleChecks = this.ruleChecks;
        int res = 0;
        int triggers = 0;

        // The flag is static and shared, and it is cleared after this one direct run so that the
        // next evaluation checks triggers again.
        if (RuleDocument.skipTriggers) {
            for (Object block : blocks) {
                res |= ((RuleGroupAction) block).evaluate(context, logger, androidContext);
                if ((res & 1) != 0 || (res & 2) != 0) {
                    break;
                }
            }
            RuleDocument.skipTriggers = false;
            return res;
        }

        if (ruleChecks != null && ruleChecks.size() != 0) {
            // Points the context at this rule's document so that triggerrule actions inside the
            // blocks can find sibling rules by name.
            context.source = ruleDocument;
            ArrayList<Trigger> triggersList = ruleChecks;
            triggers = -1;
            if (triggersList.size() <= 0) {
                triggers = -1;
            } else {
                triggers = 0;
                // Example: triggers of types 1 and 4 give mask 5. Context flags 4 then run the
                // blocks, while flags 2 do not.
                for (Object item : triggersList) {
                    Trigger trigger = (Trigger) item;
                    triggers |= trigger.type;
                }
            }

            if (triggers == -1) {
                throw new RuntimeException("rule's verification is error!");
            }
            if ((context.flags & triggers) != 0) {
                for (Object block : blocks) {
                    res |= ((RuleGroupAction) block).evaluate(context, logger, androidContext);
                    if ((res & 1) != 0 || (res & 2) != 0) {
                        break;
                    }
                }
            }

            // Scheduling happens after the blocks and does not depend on their result, so a result
            // of 2 still schedules.
            if (
                    (triggers & 4) != 0 &&
                            (context.flags & 2) != 0) {
                // Type 4 triggers schedule repeated verification on the session's timer.
                for (Object obj : ruleChecks) {
                    Trigger rule = (Trigger) obj;
                    if (rule.type == 4) {
                        if (timer != null) {
                            {
                                VerificationSession ts = timer;
                                IconCacheBrowser checker = new IconCacheBrowser(22, this);
                                long startTimeValue = rule.startTime;
                                // A trigger is scheduled only if its start time is positive and
                                // its interval is not negative. Both values are seconds and are
                                // multiplied by 1000 for the Timer. Example: start 30 with
                                // interval 0 runs once after 30000 ms; start 30 with interval 60
                                // runs after 30000 ms and then every 60000 ms.
                                if (startTimeValue > 0) {
                                    long intervalTimeValue = rule.interval;
                                    if (intervalTimeValue >= 0) {
                                        ts.delaySeconds = startTimeValue;
                                        ts.periodSeconds = intervalTimeValue;
                                        Log.d("h", "Clientverification timer start \n");
                                        AppHelper manager = ts.manager;
                                        // The Timer is created on first use and kept in the
                                        // manager, so every task scheduled through it shares one
                                        // Timer thread.
                                        if (manager.second == null) {
                                            manager.second = new Timer();
                                        }

                                        if (ts.periodSeconds == 0L) {
                                            ((Timer) manager.second).schedule(new VerificationTask(ts, checker, 0),
                                                    ts.delaySeconds * 1000L);
                                        } else {
                                            ((Timer) manager.second).schedule(new VerificationTask(ts, checker, 1),
                                                    ts.delaySeconds * 1000L, ts.periodSeconds * 1000L);
                                        }
                                    }
                                }
                            }
                        }

                    }

                }

            }

        }

        return res;
    }
}
