/*
 * Asks the user for text through a UserInputPrompt posted to the UI thread, then blocks the rule
 * thread, polling responded every 200 ms. An interrupt of the calling thread sets responded and
 * ends the wait. The flag is then reset so the action can run again. The method returns 0,
 * including when no activity is available.
 */
package app.rules;

import android.app.Activity;
import android.content.Context;

import download.cache.StorageManager;

import net.zenlevik.mobilenow.browser.ArrayMobileApp;

public final class UserInputAction implements RuleAction {
    public String defaultValue;
    public String message;
    public String title;
    public String paramName;
    public boolean responded;

    @Override
    public final int evaluate(RuleContext context,
                              StorageManager logger, Context androidContext) {
        {
            Activity activity = ArrayMobileApp.getCurrentActivity();

            Context activityContext = ((androidContext == null) || (activity != null)) ?
                    activity : androidContext;

            Activity browserActivity = (activityContext == null) ? null :
            ArrayMobileApp.getCurrentActivity();

            if ((activityContext == null) || (browserActivity == null)) {
                return 0;
            }
            // The calling thread is handed to the prompt together with this action and the logger;
            // mode 2 is passed as the prompt's mode.
            final Thread thread = Thread.currentThread();
            browserActivity.runOnUiThread(new UserInputPrompt(this, browserActivity, thread, logger, 2));

            while (!responded) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    responded = true;
                }
            }

            responded = false;
        }
        return 0;
    }
}
