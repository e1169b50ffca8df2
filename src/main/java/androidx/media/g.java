package androidx.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import net.zenlevik.mobilenow.browser.DialogClickHandler;

/**
 * The app's UI-thread Runnable (not an AndroidX Media class). Kind 2: shows UserInputAction's
 * prompt (title, message, one text field); OK goes to DialogClickHandler kind 4, which caches the
 * text and interrupts the waiting rule thread c.
 */
public final class g implements Runnable {
    public final Object e;
    public final Activity b;
    public final Object c;
    public final Object d;
    public final int a;

    public g(Object action, Activity activity, Thread thread, Object logger, int kind) {
        this.e = action;
        this.b = activity;
        this.c = thread;
        this.d = logger;
        this.a = kind;
    }

    @Override
    public void run() {
        app.rules.UserInputAction action = (app.rules.UserInputAction) e;
        EditText editText = new EditText(b);
        AlertDialog.Builder builder = new AlertDialog.Builder(b);
        builder.setTitle(action.title);
        builder.setMessage(action.message);
        builder.setView(editText);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogClickHandler(this, 4, editText));
        builder.show();
    }
}
