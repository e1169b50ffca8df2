package app.rules;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import net.zenlevik.mobilenow.browser.DialogClickHandler;

/**
 * The app's UI-thread Runnable. Kind 2: shows UserInputAction's prompt (title, message, one text
 * field); OK goes to DialogClickHandler kind 4, which caches the text and interrupts the waiting
 * rule thread (waitingThread).
 */
public final class UserInputPrompt implements Runnable {
    public final Object inputAction;
    public final Activity activity;
    public final Object waitingThread;
    public final Object logger;
    public final int kind;

    public UserInputPrompt(Object action, Activity activity, Thread thread, Object logger, int kind) {
        this.inputAction = action;
        this.activity = activity;
        this.waitingThread = thread;
        this.logger = logger;
        this.kind = kind;
    }

    @Override
    public void run() {
        UserInputAction action = (UserInputAction) inputAction;
        EditText editText = new EditText(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(action.title);
        builder.setMessage(action.message);
        builder.setView(editText);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogClickHandler(this, 4, editText));
        builder.show();
    }
}
