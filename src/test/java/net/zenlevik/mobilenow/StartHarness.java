package net.zenlevik.mobilenow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.VpnService;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.zenlevik.mobilenow.stub.AppServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The start harness behind the README's start command. It runs the program in Robolectric as Android would (the
 * Application that the manifest names, then the launcher activity) and reads commands from standard input, one a
 * line: screen, click ID, longclick ID, type ID TEXT, select ID N, touch ID x,y x,y ..., back, restart, wait MS,
 * view URI [KEY=VALUE ...], notification TITLE, grant, deny, pick FILE, finger ok|fail, web, quit.
 * ID is a view's id name or its visible text (a list row off screen is scrolled to). It plays the host (also running the
 * app's started services) and the user only. Not a test: surefire's name
 * patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHarness {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<String> external = new ArrayList<>();
    private int broadcastsShown;
    private final List<String> results = new ArrayList<>();
    /** The request code of an activity that another app started through `view`: its result goes back to that app. */
    private static final int OTHER_APP = -2;
    private Object answered;
    /** The app's services that are running, by class name. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** A pending VPN-consent request (VpnService.prepare's intent, started for a result): who asked, and the intent. */
    private ActivityController<? extends Activity> consentFrom;
    private Intent consentIntent;
    /** A pending file-picker request (ACTION_GET_CONTENT / ACTION_OPEN_DOCUMENT): who asked, and the intent. */
    private Activity picker;
    private Intent pickerIntent;

    @Test
    public void run() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true"); // bindService creates the app's own services
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true); // the device has a fingerprint sensor with one finger enrolled
        sensor.setDefaultFingerprints(1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // shared storage is mounted
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath()); // Download/ is in it
        GatewayTls.start(); // the gateway's TLS port, when the gateway description names one
        AppServer.start(); // the gateway's web server for published apps' icons and files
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
            case "click": click(target(rest(line, 1)), false); break;
            case "longclick": click(target(rest(line, 1)), true); break;
            case "type": ((TextView) target(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "select": select(w[1], Integer.parseInt(w[2])); break;
            case "touch": touch(target(w[1]), rest(line, 2).split(" +")); break;
            case "back": back(); break;
            case "wait": waitFor(Long.parseLong(w[1])); break;
            case "restart": restart(); break;
            case "view": view(rest(line, 1).split(" +")); break;
            case "notification": tapNotification(rest(line, 1)); break;
            case "grant": if (!answerConsent(true)) answerPermissions(true); break;
            case "deny": if (!answerConsent(false)) answerPermissions(false); break;
            case "pick": pick(new File(rest(line, 1))); break;
            case "finger": finger("ok".equals(w[1])); break;
            case "web": web(); break;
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

    /**
     * Another app's VIEW intent for URI, with its KEY=VALUE extras: a VALUE naming an existing file goes as the content
     * Uri the host's documents provider serves (as `pick` hands it back), one with a scheme (x://...) as a Uri, else as
     * text.
     */
    private void view(String[] words) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(words[0]));
        for (int i = 1; i < words.length; i++) {
            String[] kv = words[i].split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            if (new File(value).isFile()) intent.putExtra(kv[0], documentUri(app, new File(value)));
            else if (value.contains("://")) intent.putExtra(kv[0], Uri.parse(value));
            else intent.putExtra(kv[0], value);
        }
        launch(intent, OTHER_APP);
    }

    /** The user taps the notification titled TITLE: the host sends its content intent (and cancels an auto-cancel one). */
    private void tapNotification(String title) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            Notification shown = n.getNotification();
            if (!title.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)))) continue;
            if (shown.contentIntent == null) {
                System.out.println("notification " + title + " does nothing when tapped");
            } else {
                shown.contentIntent.send();
                if ((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(n.getTag(), n.getId());
            }
            return;
        }
        System.out.println("no notification " + title);
    }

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
            if (requestCode >= 0 && (Intent.ACTION_GET_CONTENT.equals(intent.getAction())
                    || Intent.ACTION_OPEN_DOCUMENT.equals(intent.getAction()))) {
                picker = top(); // the host's file picker: `pick FILE` answers it
                pickerIntent = intent;
            }
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) clearTask();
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

    /**
     * Runs the main looper, starts what was started and finishes what finished, until nothing changes. As on a device,
     * what a command finishes is done before the queued tasks run, what a task starts or finishes before the tasks
     * queued behind it, and what the command or another thread starts behind the tasks queued before it (the engine's
     * threads queue them on real time, which passes faster here than on a device).
     */
    private void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            boolean changed = finishes(); // a finish on the user's tap comes first
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                boolean asked = shadowOf(app).peekNextStartedActivity() != null; // by the command or another thread
                shadowOf(Looper.getMainLooper()).runOneTask();
                if (!asked && transitions()) changed = true;
            }
            if (transitions()) changed = true;
            if (runServices()) changed = true;
            if (!changed) return;
        }
    }

    /** Starts the activities that were started and finishes those that finished; true if any did. */
    private boolean transitions() throws Exception {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            int code = -1;
            ActivityController<? extends Activity> from = null;
            // Robolectric keeps one list for all activities: the asker is taken to be the topmost one still running
            for (int i = stack.size() - 1; i >= 0 && from == null; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                ShadowActivity.IntentForResult r = shadowOf(c.get()).peekNextStartedActivityForResult();
                if (r != null && r.intent == next && (!c.get().isFinishing() || i == 0)) {
                    shadowOf(c.get()).getNextStartedActivityForResult();
                    code = r.requestCode;
                    from = c;
                }
            }
            Intent consent = VpnService.prepare(app);
            if (from != null && consent != null && consent.filterEquals(next)) {
                consentFrom = from.get() == top() ? from.pause() : from; // the host's VPN-consent dialog: `grant` / `deny`
                consentIntent = next;
            } else {
                launch(next, code);
            }
            changed = true;
        }
        return finishes() || changed;
    }

    /** Finishes the activities that finished; true if any did. */
    private boolean finishes() throws Exception {
        boolean changed = false;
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
            if (code == OTHER_APP) results.add(result(shadowOf(a).getResultCode(), shadowOf(a).getResultIntent()));
            if (wasTop && top() != null) stack.get(stack.size() - 1).restart().start().resume();
            changed = true;
        }
        return changed;
    }

    /** The host runs the app's started services: created on the first start, each start delivered; stopped ones end. */
    private boolean runServices() throws Exception {
        boolean changed = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; changed = true) {
            String name = i.getComponent().getClassName();
            // Robolectric lists a bind as a start too: the bound VPN service is created by the bind alone.
            if (android.net.VpnService.class.isAssignableFrom(Class.forName(name))) continue;
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
                services.put(name, c);
            }
            c.withIntent(i).startCommand(0, 1);
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; changed = true) {
            ServiceController<? extends Service> c = services.remove(i.getComponent().getClassName());
            if (c != null) c.destroy();
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) services.remove(name).destroy();
        }
        return changed;
    }

    private void restart() throws Exception {
        clearTask();
        launch(launcherIntent(), -1);
    }

    private void clearTask() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            requestCodes.remove(requestCodes.size() - 1);
            c.pause().stop().destroy();
        }
    }

    private void waitFor(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(50);
            long end = SystemClock.uptimeMillis() + Math.min(100, ms - t);
            for (long next; (next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()) != 0
                    && next <= end; settle()) {
                SystemClock.setCurrentTimeMillis(next); // each task at its time, as idleFor does, but through settle
            }
            SystemClock.setCurrentTimeMillis(end);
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

    /** The VPN-consent dialog: granted, the app counts as prepared (VpnService.prepare gives null from then on). */
    private boolean answerConsent(boolean grant) {
        if (consentFrom == null) return false;
        Activity a = consentFrom.get();
        if (grant) ShadowVpnService.setPrepareResult(null);
        if (a.isDestroyed()) {
            System.out.println("VPN consent answered; " + a.getClass().getName() + " is gone, so no result");
        } else {
            shadowOf(a).receiveResult(consentIntent, grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            if (!a.isFinishing() && a == top()) consentFrom.resume();
        }
        consentFrom = null;
        return true;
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

    /** The file picker: the user picks FILE, handed back as a documents-provider content Uri that the host serves. */
    private void pick(File file) {
        if (picker == null || picker.isDestroyed()) {
            System.out.println("no file picker request pending");
            return;
        }
        Uri uri = documentUri(app, file);
        Activity a = picker;
        picker = null;
        shadowOf(a).receiveResult(pickerIntent, Activity.RESULT_OK,
                new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /** The host's documents provider serving FILE (its MIME type from the extension): the content Uri a picker hands back. */
    public static Uri documentUri(Application app, File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase());
        ContentProvider documents = new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return type; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.externalstorage.documents";
        info.exported = true;
        documents.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal(info.authority, documents);
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3A" + Uri.encode(file.getName()));
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /** The fingerprint sensor: a finger it recognises or not, once a screen listens (it may start on a thread). */
    private void finger(boolean ok) throws Exception {
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        for (int i = 0; ; i++) {
            try {
                if (ok) sensor.authenticationSucceeds();
                else sensor.authenticationFails();
                return;
            } catch (IllegalStateException e) {
                if (i == 20) {
                    System.out.println("no fingerprint request pending");
                    return;
                }
                Thread.sleep(50);
            }
        }
    }

    /** The browser engine behind the WebView on screen: it loads the page the app asked for (see Browser). */
    private void web() throws Exception {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            WebView view = webView(roots.get(i));
            if (view != null) {
                String page = Browser.load(view);
                System.out.println(page == null ? "web: no page finished" : "web: page finished " + page);
                return;
            }
        }
        System.out.println("no web page on screen");
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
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
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = scrollTo(roots.get(i), id);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no visible view " + id);
    }

    /** A row of a list that is off screen: the user scrolls the list (row by row) until the view shows. */
    private View scrollTo(View v, String id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof AdapterView && !(v instanceof android.widget.Spinner)) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int n = 0; n < list.getCount(); n++) {
                list.setSelection(n);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                View found = find(list, id);
                if (found != null) return found;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = scrollTo(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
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

    /** A finger's tap or long press: a view the app made disabled, or not (long-)clickable, takes none. */
    private static void click(View v, boolean longPress) {
        if (!v.isEnabled() || !(longPress ? v.isLongClickable() : v.isClickable())) {
            System.out.println("not " + (longPress ? "long-clicked: " : "clicked: ") + v.getClass().getSimpleName()
                    + (v.isEnabled() ? " takes no " + (longPress ? "long press" : "tap") : " is disabled"));
        } else if (longPress) {
            v.performLongClick();
        } else {
            v.performClick();
        }
    }

    /** A drag through the points (pixels inside the view): down at the first, moves, up at the last. */
    private static void touch(View v, String[] points) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            String[] xy = points[i].split(",");
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(start, start + 10L * i, action,
                    Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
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
        if (consentFrom != null) System.out.println("VPN consent request from " + consentFrom.get().getClass().getName());
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("toast: " + toast);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            System.out.println("notification: " + n.getNotification().extras.getCharSequence("android.title")
                    + " / " + n.getNotification().extras.getCharSequence("android.text"));
        }
        for (String e : external) System.out.println("started for another app: " + e);
        for (String r : results) System.out.println("result: " + r);
        results.clear();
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
        Boolean checked = checked(v);
        if (checked != null) s.append(checked ? " [checked]" : " [unchecked]");
        if (!v.isEnabled()) s.append(" [disabled]");
        if (id != null || s.length() > 0 || v.isClickable() || !(v instanceof ViewGroup)) {
            System.out.println("  ".repeat(depth) + (id == null ? "-" : id) + " " + v.getClass().getSimpleName() + s);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), depth + 1);
        }
    }

    /** A view's checked state: a Checkable's, or a view's own public isChecked() (a switch that is not Checkable). */
    private static Boolean checked(View v) {
        if (v instanceof Checkable) return ((Checkable) v).isChecked();
        try {
            Method isChecked = v.getClass().getMethod("isChecked");
            return isChecked.getReturnType() == boolean.class ? (Boolean) isChecked.invoke(v) : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static String result(int code, Intent data) {
        String s = code == Activity.RESULT_OK ? "RESULT_OK" : code == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : "" + code;
        if (data != null && data.getExtras() != null) {
            for (String k : data.getExtras().keySet()) s += " " + k + "=" + data.getExtras().get(k);
        }
        return s;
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
