/*
 * Shows a one-button alert dialog on the UI thread. Unless a stored flag says the run started from
 * the web, it then blocks the calling rule thread until waiting becomes true or the thread is
 * interrupted. The volatile waiting flag lets the polling loop see a change made on another
 * thread. The method always returns 0.
 */
package app.rules;

import android.app.Activity;
import android.content.Context;

import app.vpn.ui.AppAlertDialogBuilder;

import download.cache.StorageManager;

import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.browser.DialogButtonListener;

public final class AlertAction implements RuleAction {
    public String message;
    public volatile boolean waiting;

    @Override
    public final int evaluate(RuleContext context,
                              StorageManager logger, Context androidContext) {
        Activity activity = ArrayMobileApp.getCurrentActivity();
        // Uses the current activity whenever one exists or no context was passed, and otherwise
        // the passed context. If no activity is found on the second lookup, the alert is skipped
        // and 0 is returned.
        Context activityContext = ((androidContext == null) || (activity != null)) ?
                activity : androidContext;
        Activity browserActivity = (activityContext == null) ?
                null : ArrayMobileApp.getCurrentActivity();

        if ((activityContext == null) || (browserActivity == null)) {
            return 0;
        }
        ArrayMobileApp.putStoredString("cv_xml", "");


        AppAlertDialogBuilder dialog = new AppAlertDialogBuilder(browserActivity);
        dialog.viewModel.setTitle("Alert");
        dialog.setMessage(message);
        dialog.setCancelable(false);

        // This action is handed to the button listener together with the listener's mode value.
        dialog.setPositiveButton(android.R.string.ok, new DialogButtonListener(5, this));
        browserActivity.runOnUiThread(new DialogShower(browserActivity, dialog, 0));
        String respond = ArrayMobileApp.getStoredString("is_start_from_web");
        // When the stored value is exactly "true", the method skips the wait and returns right
        // after posting the dialog.
        if (!respond.equals("true")) {
            // Block until the dialog sets the flag or interrupts this thread.
            while (!waiting) {
                try {
                    // The loop polls every 200 ms, and an interrupt also ends the wait.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    waiting = true;
                }
            }
        }

        // The flag is reset so that the next evaluate blocks again.
        waiting = false;
        return 0;
    }
}
