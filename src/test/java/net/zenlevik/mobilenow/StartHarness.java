package net.zenlevik.mobilenow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The start harness behind the README's start command. It runs the program in Robolectric as Android would (the
 * Application that the manifest names, then the launcher activity) and reads commands from standard input, one a
 * line: screen, click ID, longclick ID, type ID TEXT, select ID N, back, restart, wait MS, grant, deny, quit.
 * ID is a view's id name or its visible text. It plays the host and the user only. Not a test: surefire's name
 * patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHarness {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<String> external = new ArrayList<>();
    private int broadcastsShown;
    private Object answered;

    @Test
    public void run() throws Exception {
        launch(launcherIntent(), -1);
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            try {
                if (!command(line)) break;
                settle();
            } catch (Throwable t) {
                System.out.println("error: " + t);
                for (StackTraceElement e : t.getStackTrace()) {
                    if (!e.getClassName().startsWith("org.robolectric") && !e.getClassName().startsWith("java.")) {
                        System.out.println("    at " + e);
                    }
                }
            }
        }
    }

    private boolean command(String line) throws Exception {
        String[] w = line.split(" ", 3);
        switch (w[0]) {
            case "screen": screen(); break;
            case "click": target(rest(line, 1)).performClick(); break;
            case "longclick": target(rest(line, 1)).performLongClick(); break;
            case "type": ((TextView) target(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "select": select(w[1], Integer.parseInt(w[2])); break;
            case "back": back(); break;
            case "wait": waitFor(Long.parseLong(w[1])); break;
            case "restart": restart(); break;
            case "grant": answerPermissions(true); break;
            case "deny": answerPermissions(false); break;
            case "quit": return false;
            default: System.out.println("unknown command: " + w[0]);
        }
        return true;
    }

    private static String rest(String line, int words) {
        String[] w = line.split(" ", words + 1);
        return w.length > words ? w[words] : "";
    }

    // ---- the host: activities started, finished and returned to ----

    private Intent launcherIntent() {
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(i, 0);
        i.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
        return i;
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) throws Exception {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the host's permission prompt: `screen` shows it, `grant` / `deny` answer it
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            external.add(describe(intent));
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass() == cls && (intent.getFlags() & (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) {
                ActivityController<? extends Activity> c = stack.remove(i);
                int code = requestCodes.remove(i);
                if (top() != null) stack.get(stack.size() - 1).pause().stop();
                stack.add(c);
                requestCodes.add(code);
                c.newIntent(intent).restart().start().resume();
                return;
            }
        }
        if (top() != null) stack.get(stack.size() - 1).pause().stop();
        intent.setClassName(app.getPackageName(), cls.getName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        requestCodes.add(requestCode);
    }

    /** Runs the main looper, starts what was started and finishes what finished, until nothing changes. */
    private void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                int code = -1;
                for (ActivityController<? extends Activity> c : stack) {
                    ShadowActivity.IntentForResult r = shadowOf(c.get()).peekNextStartedActivityForResult();
                    if (r != null && r.intent == next) {
                        shadowOf(c.get()).getNextStartedActivityForResult();
                        code = r.requestCode;
                    }
                }
                launch(next, code);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (!a.isFinishing()) continue;
                ActivityController<? extends Activity> c = stack.remove(i);
                int code = requestCodes.remove(i);
                boolean wasTop = i == stack.size();
                c.pause().stop().destroy();
                if (code >= 0 && i > 0) {
                    shadowOf(stack.get(i - 1).get()).receiveResult(a.getIntent(),
                            shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                if (wasTop && top() != null) stack.get(stack.size() - 1).restart().start().resume();
                changed = true;
            }
            if (!changed) return;
        }
    }

    private void restart() throws Exception {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            requestCodes.remove(requestCodes.size() - 1);
            c.pause().stop().destroy();
        }
        launch(launcherIntent(), -1);
    }

    private void waitFor(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
            settle();
        }
    }

    /** BACK goes to the window on top: a popup or dialog closes as it decides, else the activity handles it. */
    private void back() {
        List<View> roots = windows();
        if (roots.isEmpty()) return;
        View top = roots.get(roots.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Activity a = top();
        if (a != null && shadowOf(a).isTaskMovedToBack()) System.out.println("task moved to back");
    }

    private void answerPermissions(boolean grant) {
        Activity a = top();
        ShadowActivity.PermissionsRequest r = a == null ? null : shadowOf(a).getLastRequestedPermission();
        if (r == null || r == answered) {
            System.out.println("no permission request pending");
            return;
        }
        int[] results = new int[r.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        answered = r;
        if (grant) shadowOf(app).grantPermissions(r.requestedPermissions);
        else shadowOf(app).denyPermissions(r.requestedPermissions);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    // ---- the user: finding views ----

    /** The windows on screen, bottom first: activity windows under their dialogs and popups. */
    private static List<View> windows() {
        List<View> all = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            Activity owner = owner(v.getContext());
            if (v.getVisibility() == View.VISIBLE && v.isAttachedToWindow() && (owner == null || !owner.isDestroyed())) {
                all.add(v);
            }
        }
        all.sort(Comparator.comparing(v -> !(v.getLayoutParams() instanceof WindowManager.LayoutParams)
                || ((WindowManager.LayoutParams) v.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION));
        return all;
    }

    private static Activity owner(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    private View target(String id) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), id);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no visible view " + id);
    }

    private View find(View v, String id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (id.equals(idName(v)) || (v instanceof TextView && id.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), id);
                if (found != null) return clickable(found);
            }
        }
        return null;
    }

    /** A text inside a row: the row (or list item) that takes the click. */
    private View clickable(View v) {
        View c = v;
        while (!c.isClickable() && !c.isLongClickable() && c.getParent() instanceof View
                && !(c.getParent() instanceof AdapterView)) {
            c = (View) c.getParent();
        }
        return c.isClickable() || c.isLongClickable() ? c : v;
    }

    private void select(String id, int n) {
        View v = target(id);
        if (!(v instanceof AdapterView)) {
            for (ViewParent p = v.getParent(); p != null; p = p.getParent()) {
                if (p instanceof AdapterView) {
                    v = (View) p;
                    break;
                }
            }
        }
        AdapterView<?> list = (AdapterView<?>) v;
        if (list instanceof android.widget.Spinner) {
            list.setSelection(n);
            return;
        }
        View row = list.getChildAt(n - list.getFirstVisiblePosition());
        list.performItemClick(row, n, list.getItemIdAtPosition(n));
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) == 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- what the user sees ----

    private void screen() {
        Activity a = top();
        System.out.println("activity: " + (a == null ? "none" : a.getClass().getName()));
        for (View root : windows()) {
            System.out.println("window: " + root.getClass().getSimpleName());
            print(root, 1);
        }
        ShadowActivity.PermissionsRequest request = a == null ? null : shadowOf(a).getLastRequestedPermission();
        if (request != null && request != answered) {
            System.out.println("permission request: " + Arrays.toString(request.requestedPermissions));
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("toast: " + toast);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            System.out.println("notification: " + n.getNotification().extras.getCharSequence("android.title")
                    + " / " + n.getNotification().extras.getCharSequence("android.text"));
        }
        for (String e : external) System.out.println("started for another app: " + e);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = broadcastsShown; i < sent.size(); i++) System.out.println("broadcast: " + describe(sent.get(i)));
        broadcastsShown = sent.size();
        System.out.println("clock: " + SystemClock.uptimeMillis());
    }

    private void print(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        StringBuilder s = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            s.append(" \"").append(((TextView) v).getText().toString().replace('\n', ' ')).append('"');
        }
        if (v instanceof Checkable) s.append(((Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
        if (!v.isEnabled()) s.append(" [disabled]");
        if (id != null || s.length() > 0 || v.isClickable()) {
            System.out.println("  ".repeat(depth) + (id == null ? "-" : id) + " " + v.getClass().getSimpleName() + s);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), depth + 1);
        }
    }

    private static String describe(Intent i) {
        StringBuilder s = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) s.append(' ').append(i.getData());
        if (i.getComponent() != null) s.append(' ').append(i.getComponent().getClassName());
        if (i.getExtras() != null) {
            for (String k : i.getExtras().keySet()) {
                Object v = i.getExtras().get(k);
                s.append(' ').append(k).append('=').append(v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
            }
        }
        return s.toString();
    }
}
