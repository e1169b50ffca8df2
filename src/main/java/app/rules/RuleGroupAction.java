/*
 * Runs the action groups whose name matches a condition value and falls back to a negated group
 * when none ran. The condition's first element names the source: a cached param, an installed-app
 * check, group memberships in the context, or, for any other name, the device state's parameter
 * map. Its second element holds the key or the app name. Matching groups run in list order and
 * their results are OR-ed; bit 1 or 2 returns at once.
 */
package app.rules;

import android.content.Context;

import app.core2.AppHelper;
import app.colors.TypedRecord;

import download.cache.StorageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RuleGroupAction implements Evaluator {
    public AppHelper condition;
    public ArrayList<ActionSequence> groups;


    @Override
    public final int evaluate(RuleContext context,
                              StorageManager logger, Context androidContext) {
        ArrayList<ActionSequence> blocks = groups;
        AppHelper condition = this.condition;
        // For a param condition, the value is looked up by the condition's key in the shared cache
        // filled by LogOrParamAction and by the prompt listeners.
        String conditionVal = "param".equals(condition.first) ?
                (String) RuleDocument.cache.get(condition.second)
                : null;
        boolean checkAppInstalled = "appinstalled".equals(condition.first);

        // A null here means either the condition is not a param condition or its key is not in the
        // cache; in the second case the lookup is retried with the literal key "param".
        if (conditionVal == null) {
            String stateName = (String) condition.first;
            if (stateName != null && stateName.equals("param")) {
                conditionVal = (String) RuleDocument.cache.get(stateName);
            } else {
                // Other sources read the device state's parameter map, keyed by the condition's
                // first element itself.
                TypedRecord deviceState = context.state;
                if ("devidstate".equals(stateName)) {
                    throw new RuntimeException("temp don't support the deviceIdState");
                }
                conditionVal = (String) ((HashMap) deviceState.params).get(stateName);
            }
        }

        // Memberships are used only when no value was found and the condition is memberof. They
        // are the names appended by the mode 0 RuleDispatchAction.
        List<String> groupMemberships = conditionVal == null
                && "memberof".equals(condition.first)
                ? context.results
                : null;
        // With no groups, nothing runs, not even a default group, and 0 is returned.
        if (blocks == null || blocks.size() <= 0) {
            return 0;
        }
        int res = 0;
        boolean executedConditionalGroup = false;
        ActionSequence defaultGroup = null;
        for (ActionSequence block : blocks) {
            ActionSequence group = block;
            // A negated group is held back as the default; if there are several negated groups,
            // the last one wins.
            if (group.negated) {
                defaultGroup = group;
            } else {
                String groupName = group.name;
                // In membership mode, a group runs at most once if its name appears anywhere in
                // the list, with case counted. A bit 1 or 2 result returns at once.
                if (conditionVal == null && groupMemberships != null) {

                    for (int i = 0; i < groupMemberships.size(); i++) {
                        if (groupName.equals(groupMemberships.get(i))) {
                            res |= group.evaluate(context, logger, androidContext);
                            if (((1 & res) != 0) || ((2 & res) != 0)) {
                                return res;
                            } else {
                                executedConditionalGroup = true;
                                break;
                            }
                        }
                    }
                }

                // A group is skipped when no value was found or its name differs from the value,
                // ignoring case, unless the condition checks installed apps. This means
                // membership-mode groups never run a second time here.
                if (conditionVal == null || !groupName.equalsIgnoreCase(conditionVal)) {
                    if (!checkAppInstalled) {
                        continue;
                    }
                    // Group names "true"/"false" match whether a listed app contains the name.
                    String appName = (String) condition.second;
                    ArrayList apps = RuleContext.installedApps;
                    String matchedApp = null;
                    if (apps != null && apps.size() != 0) {
                        for (int i = 0; i < RuleContext.installedApps.size(); i++) {
                            if (appName != null && ((InstalledApp) RuleContext.installedApps.get(i)).name.contains(appName)) {
                                matchedApp = ((InstalledApp) RuleContext.installedApps.get(i)).name;
                                break;
                            }
                        }
                    }
                    // Example: with an installed app named "webmail" and condition key "mail", a
                    // match is found, so a group named "true" in any case runs and a group named
                    // "false" is skipped. The contains test counts case.
                    if (!groupName.equalsIgnoreCase(String.valueOf(matchedApp != null))) {
                        continue;
                    }
                }

                res |= group.evaluate(context, logger, androidContext);

                if (((1 & res) != 0) || ((2 & res) != 0)) {
                    return res;
                }

                executedConditionalGroup = true;
            }
        }

        // The default runs only if no conditional group ran. res is still 0 at this point, because
        // any group that runs either returns or marks a conditional group as run.
        if (!executedConditionalGroup && defaultGroup != null) {
            res = defaultGroup.evaluate(context, logger, androidContext);
        }

        return res;
    }
}
