/*
 * Asks the user a yes/no question in a dialog on the UI thread and blocks the calling rule thread
 * until an answer arrives. The two buttons get VerifyDialogClickListener instances bound to this
 * action and to the current thread. Each listener logs the choice, stores it under paramName and
 * interrupts the thread, which ends the wait. The responded flag is reset afterwards so the action
 * can run again, and the method always returns 0.
 */
package app.rules;

import android.app.Activity;
import android.content.Context;

import app.vpn.ui.AppAlertDialogBuilder;

import download.cache.StorageManager;

import net.zenlevik.mobilenow.browser.ArrayMobileApp;

public final class PromptUserAction implements RuleAction {
    public String label;
    public String message;
    public String paramName;
    public String yesValue;
    public String noValue;

    public boolean responded;

    @Override
    public final int evaluate(RuleContext context,
                              StorageManager logger, Context androidContext) {
        {
            Activity activity = ArrayMobileApp.getCurrentActivity();

            // The current activity is preferred; if there is no activity, the prompt is skipped
            // and 0 is returned.
            Context activityContext = ((androidContext == null) || (activity != null)) ?
                    activity : androidContext;

            Activity browserActivity = (activityContext == null) ? null :
            ArrayMobileApp.getCurrentActivity();

            if ((activityContext == null) || (browserActivity == null)) {
                return 0;
            }

            // The thread is captured here, on the calling thread, so that a button click can
            // interrupt exactly this thread.
            final Thread thread = Thread.currentThread();

            AppAlertDialogBuilder builder;


            builder = new AppAlertDialogBuilder(browserActivity);

            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.viewModel.setTitle("Prompt User");
            builder.setMessage(message);
            builder.setCancelable(false);

            // Button texts are published through the dialog's view model.
            builder.positiveListener = new VerifyDialogClickListener(this, logger, thread, 1);
            // yesValue and noValue must be non-null, since calling toString on null throws before
            // the dialog is shown.
            builder.viewModel.positiveButtonText = yesValue.toString();
            builder.viewModel.notifyPropertyChanged(56);
            builder.negativeListener = new VerifyDialogClickListener(this, logger, thread, 0);
            builder.viewModel.negativeButtonText = noValue.toString();
            builder.viewModel.notifyPropertyChanged(44);
            // Mode 1 selects the prompt path of DialogShower.
            browserActivity.runOnUiThread(new DialogShower(browserActivity, builder, 1));

            // A button click interrupts this thread. The current or next sleep then throws, and
            // the catch sets responded, which ends the loop.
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
