package app.dispatch;

import viewcompat.ViewCompatHelper;
import viewcompat.ViewPostHelper;
import sheet.BottomSheetHolder;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.f0_2;
import androidx.appcompat.widget.l_2;
import androidx.core.widget.g;
import androidx.core.widget.h_2;
import androidx.databinding.k_2;
import androidx.recyclerview.widget.H_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.c0_2;
import androidx.recyclerview.widget.i_2;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.Reference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.WeakHashMap;

import net.zenlevik.mobilenow.base.BaseActivity;
import net.zenlevik.mobilenow.browser.AddCertActivity;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.browser.BrowserHost;
import net.zenlevik.mobilenow.browser.BrowserSession;
import net.zenlevik.mobilenow.browser.CertDialogClickListener;
import net.zenlevik.mobilenow.browser.ConfirmClickListener;
import net.zenlevik.mobilenow.browser.CrashRecovery;
import net.zenlevik.mobilenow.browser.DelayedAction;
import net.zenlevik.mobilenow.browser.DeleteEntryTask;
import net.zenlevik.mobilenow.browser.PkcsInstallTask;
import net.zenlevik.mobilenow.browser.Preloader;
import net.zenlevik.mobilenow.browser.StorageSizeManager;
import net.zenlevik.mobilenow.browser.UrlInputListener;
import net.zenlevik.mobilenow.browser.UrlInputView;
import net.zenlevik.mobilenow.downloader.ui.DownloadList;
import net.zenlevik.mobilenow.portal.FirstActivity;
import net.zenlevik.mobilenow.portal.PortalList;
import net.zenlevik.mobilenow.portal.SmsInputDialog;
import net.zenlevik.mobilenow.vpnview.KeyManagerAct;
import net.zenlevik.vpn.NativeLib;

import download.cache.StorageManager;

import app.vpn.ui.ConnectFragment;
import app.vpn.ui.AppAlertDialogBuilder;
import app.applist.RdpHostSession;
import app.applist.DesktopApp;
import app.broadcast.DispatchHandler;
import app.core2.AppHelper;
import app.core2.CertStore;
import app.core2.DatabaseHelper;
import app.cache.IconCacheBrowser;
import app.compat.TypedHolder;
import app.vpn.ipc.CertEntry;
import app.background.BackgroundTask;
import provider.ProviderContract;
import vpn.sdk.VpnState;

/**
 * Runnable whose work is selected by {@link #tag}; {@link #target} is the object it acts on.
 */
public final class BookmarkLoadResult
        implements Runnable {
    public final int tag;
    public final Object target;

    public BookmarkLoadResult(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    private void checkSession() {
        try {
            ((RdpHostSession) this.target).handler.sendEmptyMessage(5);
            if (!((RdpHostSession) this.target).isVmOrXenDesktop()) {
                RdpHostSession rdpHostSession = (RdpHostSession) this.target;
                if (!rdpHostSession.connecting) {
                    String address = rdpHostSession.resolvedAddress;
                    // The address is resolved only for a non-VM desktop that is not connecting and
                    // has no address yet. Message 9 is sent before resolving.
                    if (address == null || address.length() < 1) {
                        ((RdpHostSession) this.target).handler.sendEmptyMessage(9);
                        RdpHostSession.resolveHostAddress((RdpHostSession) this.target);
                    }
                }
            }
            // In this mode, VM or Xen desktops always connect. Others connect only when not
            // stopped and the g flag is set; otherwise they launch the RDP client.
            if (VpnState.isSpecialMode()) {
                if (((RdpHostSession) this.target).isVmOrXenDesktop()) {
                    RdpHostSession.connect((RdpHostSession) this.target);
                } else if (!((RdpHostSession) this.target).stopped && androidx.appcompat.app.c.b().a().g) {
                    RdpHostSession.connect((RdpHostSession) this.target);
                } else {
                    ((RdpHostSession) this.target).launchRdpClient();
                }
            }
            Object lock = ((RdpHostSession) this.target).started;
            synchronized (lock) {
                ((RdpHostSession) this.target).started = false;
                return;
            }
        } catch (Throwable throwable) {
            Object lock = ((RdpHostSession) this.target).started;
            synchronized (lock) {
                ((RdpHostSession) this.target).started = false;
                throw throwable;
            }
        }
    }

    @Override
    public final void run() {
        // The tag picks one branch below, and the target must be of the type that branch casts to,
        // or the cast throws ClassCastException. Any tag outside 0 to 28 falls to the default
        // branch, which expects a BottomSheetHolder.
        switch (this.tag) {
            case 0: {
                ((DragHelper) this.target).setDragState(0);
                return;
            }
            case 1: {
                try {
                    ComponentActivity.g((ComponentActivity) this.target);
                } catch (IllegalStateException exception) {
                    // Only these two exact messages are swallowed. Any other IllegalStateException
                    // or NullPointerException is rethrown, and the text must match exactly for the
                    // swallow to apply.
                    if (!TextUtils.equals(exception.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw exception;
                    }
                } catch (NullPointerException exception) {
                    if (!TextUtils.equals(exception.getMessage(),
                            "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw exception;
                    }
                }
                return;
            }
            case 2: {
                f0_2 view = (f0_2) this.target;
                // l is cleared before the drawable state is refreshed, so the refresh no longer
                // sees it.
                view.l = null;
                view.drawableStateChanged();
                return;
            }
            case 3: {
                ActionMenuView menuView = ((Toolbar) this.target).a;
                // Does nothing unless both the menu view and its presenter exist.
                if (menuView != null) {
                    l_2 presenter = menuView.t;
                    if (presenter != null) {
                        presenter.l();
                    }
                }
                return;
            }
            case 4: {
                g helper = (g) this.target;
                f0_2 targetView = helper.c;
                androidx.core.widget.a_2 scroller = helper.a;
                if (helper.o) {
                    if (helper.m) {
                        helper.m = false;
                        // On a restart, e and f both take the current time. Setting g_2 to -1
                        // keeps the stop test below from firing until g_2 is set to a positive
                        // value.
                        long startTime = scroller.e = AnimationUtils.currentAnimationTimeMillis();
                        scroller.g_2 = -1L;
                        scroller.f = startTime;
                        scroller.h = 0.5F;
                    }
                    // Stops once g_2 has been set positive and the current time is past g_2 + i,
                    // or once helper.e() reports false. Otherwise it scrolls one more frame.
                    if (scroller.g_2 > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.g_2 + scroller.i || !helper.e()) {
                        helper.o = false;
                    } else {
                        if (helper.n) {
                            helper.n = false;
                            // Cancel any touch the target view is still tracking.
                            long uptimeMillis;
                            // Action 3 is ACTION_CANCEL. The event is recycled right after
                            // delivery, so the view must not hold on to it.
                            MotionEvent event = MotionEvent.obtain(uptimeMillis = SystemClock.uptimeMillis(),
                                    uptimeMillis, 3, 0.0F, 0.0F, 0);
                            targetView.onTouchEvent(event);
                            event.recycle();
                        }
                        // f is 0 only if the scroller was never started, and the delta below would
                        // then be measured from time zero.
                        if (scroller.f == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        float value = scroller.a(currentAnimationTimeMillis);
                        long elapsed = currentAnimationTimeMillis - scroller.f;
                        // Advancing f makes the next frame count only the time since this frame.
                        scroller.f = currentAnimationTimeMillis;
                        // The factor 4v - 4v² is 0 at v = 0 and v = 1 and peaks at 1 when v = 0.5.
                        // For example, with v = 0.5, 16 ms elapsed and d = 2, the delta is 16 *
                        // 1.0 * 2 = 32.
                        int delta = (int) (elapsed * (value * 4.0F + -4.0F * value * value) * scroller.d);
                        h_2.b(helper.q, delta);
                        WeakHashMap animatorMap = ViewCompatHelper.animatorMap;
                        // Reposts this runnable for the next animation frame. The loop ends only
                        // when o is cleared.
                        ViewPostHelper.postOnAnimation(targetView, this);
                    }
                }
                return;
            }
            case 5: {
                synchronized (this) {
                    ((k_2) this.target).c_2 = false;
                }
                while (true) {
                    // Drains every reference queued so far before the binding is updated.
                    Reference reference = k_2.l.poll();
                    if (reference == null) {
                        break;
                    }
                    if (reference instanceof androidx.databinding.l_2) {
                        ((androidx.databinding.l_2) reference).a();
                    }
                }
                // Removing before adding keeps the listener registered only once, however often
                // this runs while the root is detached.
                if (!((k_2) this.target).e.isAttachedToWindow()) {
                    View root = ((k_2) this.target).e;
                    androidx.databinding.h_2 listener = k_2.m;
                    root.removeOnAttachStateChangeListener(listener);
                    ((k_2) this.target).e.addOnAttachStateChangeListener(listener);
                } else {
                    k_2 binding = (k_2) this.target;
                    // f_2 is held true only while p() runs. If it is already true, v() is called
                    // instead of re-entering p().
                    if (binding.f_2) {
                        binding.v();
                    } else if (binding.r()) {
                        binding.f_2 = true;
                        binding.p();
                        binding.f_2 = false;
                    }
                }
                return;
            }
            case 6: {
                androidx.media.a_2 connection = (androidx.media.a_2) this.target;
                // The binder is used as the key for the entry to remove.
                connection.d.b.remove(((Messenger) connection.b.b).getBinder());
                return;
            }
            case 7: {
                androidx.recyclerview.widget.l_2 scroller = (androidx.recyclerview.widget.l_2) this.target;
                ValueAnimator valueAnimator = scroller.z;
                int state = scroller.A;
                // State 1 cancels the running animation first. States 1 and 2 then fade from the
                // current value to 0 over 500 ms, and any other state leaves the animator alone.
                if (state == 1) {
                    valueAnimator.cancel();
                } else if (state != 2) return;
                scroller.A = 3;
                valueAnimator.setFloatValues((Float) valueAnimator.getAnimatedValue(), 0.0f);
                valueAnimator.setDuration(500);
                valueAnimator.start();
                return;
            }
            case 8: {
                // Runs the item animator's pending removals, moves, changes and additions.
                RecyclerView recyclerView = (RecyclerView) this.target;
                H_2 itemAnimator = recyclerView.H;
                if (itemAnimator != null) {
                    i_2 animator = (i_2) itemAnimator;
                    long removeDuration = animator.d;
                    ArrayList removals = animator.h;
                    boolean noRemovals = removals.isEmpty();
                    ArrayList moves = animator.j;
                    boolean noMoves = moves.isEmpty();
                    ArrayList changes = animator.k;
                    boolean noChanges = changes.isEmpty();
                    ArrayList additions = animator.i;
                    boolean noAdditions = additions.isEmpty();
                    if (!noRemovals || !noMoves || !noAdditions || !noChanges) {
                        int size = removals.size();
                        int index = 0;
                        while (index < size) {
                            Object item = removals.get(index);
                            index++;
                            c0_2 holder = (c0_2) item;
                            View itemView = holder.a;
                            ViewPropertyAnimator viewAnimator = itemView.animate();
                            // Each holder is recorded in q before its fade starts, so it is
                            // tracked while the removal runs.
                            animator.q.add(holder);
                            viewAnimator.setDuration(removeDuration).alpha(0.0F)
                                    .setListener(new androidx.recyclerview.widget.d_2(animator, holder, viewAnimator, itemView))
                                    .start();
                        }
                        removals.clear();
                        // Moves and changes are delayed by the removal duration only when removals
                        // exist; otherwise their runner starts at once. Each list is copied before
                        // the pending list is cleared, so the runner works on its own batch.
                        if (!noMoves) {
                            ArrayList list = new ArrayList<>();
                            list.addAll(moves);
                            animator.m.add(list);
                            moves.clear();
                            androidx.recyclerview.widget.c runner = new androidx.recyclerview.widget.c(animator, list, 0);
                            if (!noRemovals) {
                                // list.get(0) cannot fail here, because this branch runs only when
                                // the batch is non-empty.
                                View view = ((androidx.recyclerview.widget.h_2) list.get(0)).a.a;
                                WeakHashMap animatorMap = ViewCompatHelper.animatorMap;
                                ViewPostHelper.postOnAnimationDelayed(view, runner, removeDuration);
                            } else {
                                runner.run();
                            }
                        }
                        if (!noChanges) {
                            ArrayList list = new ArrayList<>();
                            list.addAll(changes);
                            animator.n.add(list);
                            changes.clear();
                            androidx.recyclerview.widget.c runner = new androidx.recyclerview.widget.c(animator, list, 1);
                            if (!noRemovals) {
                                View view = ((androidx.recyclerview.widget.g) list.get(0)).a.a;
                                WeakHashMap animatorMap = ViewCompatHelper.animatorMap;
                                ViewPostHelper.postOnAnimationDelayed(view, runner, removeDuration);
                            } else {
                                runner.run();
                            }
                        }
                        if (!noAdditions) {
                            ArrayList list = new ArrayList<>();
                            list.addAll(additions);
                            animator.l.add(list);
                            additions.clear();
                            androidx.recyclerview.widget.c runner = new androidx.recyclerview.widget.c(animator, list, 2);
                            if (noRemovals && noMoves && noChanges) {
                                runner.run();
                            } else {
                                // The additions wait for the removals and then for the longer of
                                // moves and changes. For example, with d = 120, e = 250 and no
                                // changes, they wait 250 + 120 = 370 ms.
                                long removalDelay = noRemovals ? 0L : removeDuration;
                                long totalDelay = Math.max(!noMoves ? animator.e : 0L, !noChanges ? animator.f : 0L) + removalDelay;
                                View view = ((c0_2) list.get(0)).a;
                                WeakHashMap animatorMap = ViewCompatHelper.animatorMap;
                                ViewPostHelper.postOnAnimationDelayed(view, runner, totalDelay);
                            }
                        }
                    }
                }
                // Cleared even when there is no item animator.
                recyclerView.i0 = false;
                return;
            }
            case 9: {
                ((StaggeredGridLayoutManager) this.target).x0();
                return;
            }
            case 10: {
                ViewPager viewPager = (ViewPager) this.target;
                // The scroll state is reset to 0 before populate() runs.
                viewPager.setScrollState(0);
                viewPager.populate();
                return;
            }
            case 11: {
                ((AddCertActivity) this.target).installButton.setTag(Boolean.TRUE);
                return;
            }
            case 12: {
                AddCertActivity activity = ((PkcsInstallTask) this.target).activity;
                int defaultValue = AddCertActivity.DEFAULT_VALUE;
                // Skips the dialog only when the activity is both finishing and not active.
                if (activity.isFinishing() && !activity.active) {
                    return;
                }
                View view = View.inflate(activity, 2131493024, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(2131886538));
                builder.setView(view);
                builder.setCancelable(false);
                builder.setPositiveButton(2131886561, null);
                builder.setNegativeButton(2131886190, new CertDialogClickListener(activity, 1));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // The button exists only after show(). Giving it its own click listener replaces
                // the dialog's click handling, so the dialog no longer dismisses itself when this
                // button is clicked.
                View button = alertDialog.getButton(-1);
                if (button == null) return;
                button.setOnClickListener(new ConfirmClickListener(activity, view, alertDialog, 0));
                return;
            }
            case 13: {
                Uri contentUri = ProviderContract.contentUri;
                DeleteEntryTask task = (DeleteEntryTask) this.target;
                Uri uri = ContentUris.withAppendedId(contentUri, task.id);
                // Deletes the row whose id is appended to the content URI.
                task.context.getContentResolver().delete(uri, null, null);
                return;
            }
            case 14: {
                DisplayMetrics displayMetrics = ((BrowserSession) this.target).context.getResources().getDisplayMetrics();
                BrowserSession session = (BrowserSession) this.target;
                // The ratio of scaledDensity to density is the user's font scale. For example,
                // 3.45 / 3.0 gives 1.15.
                session.fontScale = displayMetrics.scaledDensity / displayMetrics.density;
                Context context = session.context;
                if (session.appCachePath == null) {
                    // Mode 0 is Context.MODE_PRIVATE. The path is resolved once and then reused.
                    session.appCachePath = context.getDir("appcache", 0).getPath();
                }
                String cachePath = session.appCachePath;
                TypedHolder diskInfo = new TypedHolder(19, false);
                diskInfo.target = new StatFs(cachePath);
                if (session.appCachePath == null) {
                    session.appCachePath = session.context.getDir("appcache", 0).getPath();
                }
                String appCachePath = session.appCachePath;
                IconCacheBrowser appCacheInfo = new IconCacheBrowser(19);
                appCacheInfo.target = appCachePath;
                session.storageSizeManager = new StorageSizeManager(context, diskInfo, appCacheInfo);
                session.preferences.registerOnSharedPreferenceChangeListener(session);
                // "REL" marks a release platform build, and on such builds both debug preferences
                // are forced off.
                if (Build.VERSION.CODENAME.equals("REL")) {
                    SharedPreferences.Editor editor = session.preferences.edit();
                    editor.putBoolean("debug_menu", false);
                    editor.putBoolean("enable_hardware_accel_skia", false);
                    editor.apply();
                }
                // The stored text size is turned into a zoom percentage once and then removed, so
                // this runs only on the first start after it was saved. A value of NORMAL or any
                // other unlisted size leaves the zoom unchanged.
                if (session.preferences.contains("text_size")) {
                    switch (WebSettings.TextSize.valueOf(session.preferences.getString("text_size", "NORMAL"))) {
                        case LARGEST: {
                            session.setTextZoom(200);
                            break;
                        }
                        case LARGER: {
                            session.setTextZoom(150);
                            break;
                        }
                        case SMALLER: {
                            session.setTextZoom(75);
                            break;
                        }
                        case SMALLEST: {
                            session.setTextZoom(50);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    session.preferences.edit().remove("text_size").apply();
                }
                Class<BrowserSession> sessionClass = BrowserSession.class;
                // The flag is set inside the class monitor before notifyAll, so a thread waiting
                // on BrowserSession.class sees it set when it wakes.
                synchronized (sessionClass) {
                    BrowserSession.initialized = true;
                    sessionClass.notifyAll();
                }
                return;
            }
            case 15: {
                CrashRecovery crashRecovery = (CrashRecovery) this.target;
                try {
                    // Sends the saved state as message 1 and drops any save still pending. Any
                    // failure is only logged, and the state is then not saved.
                    Bundle state = ((BrowserHost) crashRecovery.host).saveState();
                    Message.obtain((DispatchHandler) crashRecovery.saveHandler, 1, state).sendToTarget();
                    ((Handler) crashRecovery.handler).removeCallbacks((BookmarkLoadResult) crashRecovery.saveRunnable);
                }
                catch (Throwable throwable) {
                    Log.w("BrowserCrashRecovery", "Failed to save state", throwable);
                }
                return;
            }
            case 16: {
                CertStore certStore = (CertStore) this.target;
                Log.d("browser.preloader", "Preload session timeout " + (String) certStore.key);
                ((Preloader) certStore.listener).discardSession((String) certStore.key);
                return;
            }
            case 17: {
                UrlInputView urlInputView = (UrlInputView) this.target;
                int defaultState = UrlInputView.DEFAULT_STATE;
                // The state is set before the listener is told, and the listener is optional.
                urlInputView.state = 2;
                UrlInputListener listener = urlInputView.listener;
                if (listener == null) return;
                listener.onStateChanged(2);
                return;
            }
            case 18: {
                DownloadList downloadList = (DownloadList) this.target;
                // Expands the first group only when there is at least one group and none is
                // expanded yet.
                if (downloadList.groupAdapter.groupCount == 0) return;
                for (int i = 0; i < downloadList.groupAdapter.groupCount; ++i) {
                    if (downloadList.listView.isGroupExpanded(i)) {
                        return;
                    }
                }
                downloadList.listView.expandGroup(0);
                return;
            }
            case 19: {
                FirstActivity activity = (FirstActivity) this.target;
                Intent intent = new Intent(activity, PortalList.class);
                // finish() removes this activity, so Back does not return to it.
                activity.startActivity(intent);
                activity.finish();
                return;
            }
            case 20: {
                // One exception skips every later step, and it is only printed.
                try {
                    ArrayMobileApp app = VpnState.applicationContext;
                    VpnState.setLogLevel(StorageManager.loggingInstance.getLogLevel());
                    AppHelper.cachedInstance.loadInstalledApps();
                    StorageManager.loggingInstance.removeExcessLogs();
                    IconCacheBrowser cache = IconCacheBrowser.getDatabaseInstance((BaseActivity) this.target);
                    Date date = new Date();
                    Locale locale = Locale.getDefault();
                    // The cutoff is the current time, formatted in the default locale.
                    cache.deleteOldEntries(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).format(date));
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                return;
            }
            case 21: {
                ((View) this.target).setTag(Boolean.TRUE);
                return;
            }
            case 22: {
                ConnectFragment fragment = (ConnectFragment) this.target;
                // The key must match the stored key exactly as spelled. Methods 0, 1, 2, 3, 4, 8
                // and 10 keep the quick-login layout, and any other value hides it (8 is
                // View.GONE). That includes -1, which is returned when nothing is stored.
                int loginMethod = ((SharedPreferences) TypedHolder.getInstance().target).getInt("SP_KEY_LOGIN_METHED", -1);
                if (loginMethod != 1 && loginMethod != 0 && loginMethod != 2 && loginMethod != 4 && loginMethod != 8 && loginMethod != 10 && loginMethod != 3) {
                    fragment.binding.quickLoginLayout.setVisibility(8);
                } else if (VpnState.currentAccount != null) {
                    // The switch keys are per account because the account id is appended. Without
                    // a current account, the switches are left unchanged.
                    fragment.binding.fingerSwitch.setChecked(TypedHolder.getInstance().getBoolean("IS_START_FINGER_LOGIN" + VpnState.currentAccount.accountId));
                    fragment.binding.gestureSwitch.setChecked(TypedHolder.getInstance().getBoolean("IS_START_GESTURE_LOGIN" + VpnState.currentAccount.accountId));
                }
                return;
            }
            case 23: {
                SmsInputDialog dialog = (SmsInputDialog) ((DelayedAction) this.target).target;
                // This runs once per tick. For example, starting from 60, it shows 60 down to 1,
                // then at 0 makes the view clickable again, hides the notice and cancels the
                // timer.
                if (dialog.countdownSeconds == 0) {
                    dialog.contentView.setBackgroundResource(2131230873);
                    dialog.contentView.setClickable(true);
                    dialog.infoView.setTextColor(dialog.getResources().getColor(2131100179));
                    dialog.noticeView.setVisibility(8);
                    Timer timer = dialog.resendTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                } else {
                    dialog.contentView.setBackgroundResource(2131230871);
                    dialog.contentView.setClickable(false);
                    dialog.infoView.setTextColor(dialog.getResources().getColor(2131100411));
                    String string = String.format(dialog.getString(2131886736), String.valueOf(dialog.countdownSeconds));
                    dialog.noticeView.setText(string);
                    dialog.noticeView.setVisibility(0);
                    // Decremented after display, so the shown value is the one that was current
                    // before this tick.
                    --dialog.countdownSeconds;
                }
                return;
            }
            case 24: {
                androidx.appcompat.app.c pending = (androidx.appcompat.app.c) this.target;
                ArrayList waiting = (ArrayList) pending.k;
                // A null or empty list does nothing. Otherwise each waiting app loads its server
                // info once, and then the list is cleared and dropped.
                if (waiting != null && waiting.size() > 0) {
                    ArrayMobileApp app = VpnState.applicationContext;
                    String[] ssoInfo = NativeLib.getSsoInfo(0);
                    pending.m = ssoInfo[0];
                    String ssoExtra = ssoInfo[1];
                    ArrayList apps = (ArrayList) pending.k;
                    int size = apps.size();
                    int index = 0;
                    while (index < size) {
                        Object item = apps.get(index);
                        index++;
                        ((DesktopApp) item).loadServerInfo();
                    }
                    ((ArrayList) pending.k).clear();
                    pending.k = null;
                }
                return;
            }
            case 25: {
                // A few notes on the call: message 5 is always sent first, and started is reset to
                // false both on return and when an exception is rethrown.
                this.checkSession();
                return;
            }
            case 26: {
                Activity activity = (Activity) this.target;
                AppAlertDialogBuilder builder = new AppAlertDialogBuilder(activity);
                builder.setTitle(2131886377);
                builder.setMessage(2131886147);
                builder.setPositiveButton(2131886561, null);
                builder.show();
                return;
            }
            case 27: {
                ((Dialog) this.target).show();
                return;
            }
            case 28: {
                StorageManager storage = StorageManager.loggingInstance;
                ArrayList certInfos = new ArrayList<>();
                // The query runs under the storage lock. Errors are only logged, so the list may
                // be empty or partial. The cursor is closed in every case.
                synchronized (storage) {
                    Cursor cursor = null;
                    try {
                        cursor = ((DatabaseHelper) storage.dataRoot).getWritableDatabase().rawQuery("SELECT * FROM certificate", null);
                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                String string = cursor.getString(cursor.getColumnIndex("certalias"));
                                CertEntry certEntry = new CertEntry(string, null);
                                certEntry.detail = cursor.getString(cursor.getColumnIndex("cert_issuer"));
                                certEntry.subtitle = cursor.getString(cursor.getColumnIndex("cert_subject"));
                                certEntry.extra = cursor.getString(cursor.getColumnIndex("cert_not_after"));
                                certInfos.add(certEntry);
                            }
                        }
                    }
                    catch (Exception exception) {
                        Log.e("Global", "getAllCertInfos " + exception.getMessage());
                    }
                    finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                ((KeyManagerAct) this.target).runOnUiThread(new BackgroundTask(10, this, certInfos, false));
                return;
            }
            default: {
                BottomSheetHolder holder = (BottomSheetHolder) this.target;
                // isPosted is cleared first, so the holder can be posted again from within this
                // run.
                holder.isPosted = false;
                BottomSheetBehavior behavior = (BottomSheetBehavior) holder.behavior;
                DragHelper dragHelper = behavior.M;
                // Keeps settling while the drag helper still moves. Otherwise, if L_3 is 2, it
                // moves straight to the target state.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    holder.continueSettlingToState(holder.targetState);
                } else if (behavior.L_3 == 2) {
                    behavior.D(holder.targetState);
                }
                return;
            }
        }
    }
}
