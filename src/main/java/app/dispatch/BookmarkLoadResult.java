// Library-copy parts of the merged class BookmarkLoadResult (AndroidX/Material internals, tags 0-10
// and default: drag helper, ComponentActivity, DropDownListView, Toolbar, AutoScrollHelper,
// ViewDataBinding, MediaBrowser, FastScroller, DefaultItemAnimator, StaggeredGrid, ViewPager,
// BottomSheet settle; AOSP browser, tags 13-18): left out of the build
// (pom.xml); the program's own parts are in TaskRunner.
package app.dispatch;

import viewcompat.ViewCompatHelper;
import viewcompat.ViewPostHelper;
import sheet.BottomSheetHolder;

import android.animation.ValueAnimator;
import android.content.ContentUris;
import android.content.Context;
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
import android.view.MotionEvent;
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
import java.util.WeakHashMap;

import net.zenlevik.mobilenow.browser.BrowserHost;
import net.zenlevik.mobilenow.browser.BrowserSession;
import net.zenlevik.mobilenow.browser.CrashRecovery;
import net.zenlevik.mobilenow.browser.DeleteEntryTask;
import net.zenlevik.mobilenow.browser.Preloader;
import net.zenlevik.mobilenow.browser.StorageSizeManager;
import net.zenlevik.mobilenow.browser.UrlInputListener;
import net.zenlevik.mobilenow.browser.UrlInputView;
import net.zenlevik.mobilenow.downloader.ui.DownloadList;

import app.broadcast.DispatchHandler;
import app.core2.CertStore;
import provider.ProviderContract;

/**
 * A tagged Runnable: run switches on tag and casts target to the type that branch expects, so one
 * class carries many different posted callbacks. Any tag without its own case, 11 and 12 included,
 * goes to the default branch. The target is only cast inside run, so a tag paired with the wrong
 * object type fails with ClassCastException when the callback runs, not when it is built.
 */
public final class BookmarkLoadResult
        implements Runnable {
    /**
     * Fixed at construction; picks the single branch of run that executes, and reposting this same
     * instance repeats that branch.
     */
    public final int tag;
    public final Object target;

    public BookmarkLoadResult(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final void run() {
        // Every case returns straight after its work, so no branch falls through into the next.
        switch (this.tag) {
            case 0: {
                ((DragHelper) this.target).setDragState(0);
                return;
            }
            case 1: {
                // Only two failures are swallowed, each matched by its exact message: the
                // IllegalStateException raised after onSaveInstanceState and the
                // NullPointerException from a null FragmentHostCallback handler. TextUtils.equals
                // treats a null message as unequal to both strings, so any other exception,
                // including one with no message, is rethrown.
                try {
                    ComponentActivity.g((ComponentActivity) this.target);
                } catch (IllegalStateException exception) {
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
                // The field is cleared before drawableStateChanged, so the recomputed drawable
                // state is built without it.
                view.l = null;
                view.drawableStateChanged();
                return;
            }
            case 3: {
                ActionMenuView menuView = ((Toolbar) this.target).a;
                // Both the menu view and its t field are null-checked, so l() is called only when
                // both exist and a Toolbar without a menu is left alone.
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
                // The branch does work only while o is true. When m is set, the scroller restarts:
                // e and f take the current time, g_2 becomes -1 and h becomes 0.5. The branch then
                // either stops by clearing o and not reposting, or scrolls one step and reposts
                // itself.
                if (helper.o) {
                    if (helper.m) {
                        helper.m = false;
                        long startTime = scroller.e = AnimationUtils.currentAnimationTimeMillis();
                        scroller.g_2 = -1L;
                        scroller.f = startTime;
                        scroller.h = 0.5F;
                    }
                    // && binds tighter than ||, so a false e() stops the loop even when g_2 is
                    // still -1. Otherwise the loop stops only once g_2 is positive and i
                    // milliseconds have passed since g_2.
                    if (scroller.g_2 > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.g_2 + scroller.i || !helper.e()) {
                        helper.o = false;
                    } else {
                        // n is cleared first, so the cancel event (action 3, ACTION_CANCEL) is
                        // sent at most once per setting of n, and the event is recycled after the
                        // view handles it.
                        if (helper.n) {
                            helper.n = false;
                            // Cancel any touch the target view is still tracking.
                            long uptimeMillis;
                            MotionEvent event = MotionEvent.obtain(uptimeMillis = SystemClock.uptimeMillis(),
                                    uptimeMillis, 3, 0.0F, 0.0F, 0);
                            targetView.onTouchEvent(event);
                            event.recycle();
                        }
                        // f is zero until a start sets it, and computing elapsed from zero would
                        // produce a huge jump, so the branch fails loudly instead.
                        if (scroller.f == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        float value = scroller.a(currentAnimationTimeMillis);
                        long elapsed = currentAnimationTimeMillis - scroller.f;
                        // f is moved to now before the next frame, so each frame's elapsed time
                        // covers only the gap since the previous frame.
                        scroller.f = currentAnimationTimeMillis;
                        // The factor 4v - 4v² is 0 at v = 0 and v = 1 and peaks at 1 when v = 0.5.
                        // For example, v = 0.25 gives 0.75, and with 16 ms elapsed and d = 1.0 the
                        // step is 12 pixels. The cast truncates toward zero.
                        int delta = (int) (elapsed * (value * 4.0F + -4.0F * value * value) * scroller.d);
                        h_2.b(helper.q, delta);
                        WeakHashMap animatorMap = ViewCompatHelper.animatorMap;
                        // Reposting this same instance keeps tag 4 and the same target, so the
                        // step repeats on each animation frame until the stop condition above
                        // clears o.
                        ViewPostHelper.postOnAnimation(targetView, this);
                    }
                }
                return;
            }
            case 5: {
                // c_2 is cleared under a lock on this runnable. The branch then drains the queue
                // k_2.l, calling a() on each queued reference of that type and dropping any other
                // kind.
                synchronized (this) {
                    ((k_2) this.target).c_2 = false;
                }
                while (true) {
                    Reference reference = k_2.l.poll();
                    if (reference == null) {
                        break;
                    }
                    if (reference instanceof androidx.databinding.l_2) {
                        ((androidx.databinding.l_2) reference).a();
                    }
                }
                // If the root view e is detached, nothing is executed now and the attach listener
                // is registered instead. If it is attached and f_2 is already set, v() runs.
                // Otherwise p() runs only when r() returns true, with f_2 held true for its
                // duration so that a re-entry during p() takes the v() path.
                if (!((k_2) this.target).e.isAttachedToWindow()) {
                    View root = ((k_2) this.target).e;
                    androidx.databinding.h_2 listener = k_2.m;
                    // The listener is removed before it is added, so repeated runs of this branch
                    // leave it registered once rather than several times.
                    root.removeOnAttachStateChangeListener(listener);
                    ((k_2) this.target).e.addOnAttachStateChangeListener(listener);
                } else {
                    k_2 binding = (k_2) this.target;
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
                // Drops from the map d.b the entry keyed by the binder of the Messenger stored in
                // b.b.
                connection.d.b.remove(((Messenger) connection.b.b).getBinder());
                return;
            }
            case 7: {
                androidx.recyclerview.widget.l_2 scroller = (androidx.recyclerview.widget.l_2) this.target;
                ValueAnimator valueAnimator = scroller.z;
                int state = scroller.A;
                // Only states 1 and 2 proceed, and state 1 first cancels the running animation.
                // The fade then restarts from the current animated value down to 0 over 500 ms
                // with A set to 3. Any other state returns untouched, so a fade already in
                // progress is not restarted.
                if (state == 1) {
                    valueAnimator.cancel();
                } else if (state != 2) return;
                scroller.A = 3;
                // getAnimatedValue is cast to Float, so this needs the animator to have been set
                // up with float values.
                valueAnimator.setFloatValues((Float) valueAnimator.getAnimatedValue(), 0.0f);
                valueAnimator.setDuration(500);
                valueAnimator.start();
                return;
            }
            case 8: {
                // Runs the item animator's pending removals, moves, changes and additions.
                RecyclerView recyclerView = (RecyclerView) this.target;
                // With no item animator set, the branch skips straight to clearing i0.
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
                    // The order is: removals fade to alpha 0 at once over d ms. Moves and changes
                    // wait d ms, but only if removals exist. Additions wait for the removal delay
                    // plus the longer of the move (e) and change (f) durations.
                    if (!noRemovals || !noMoves || !noAdditions || !noChanges) {
                        int size = removals.size();
                        int index = 0;
                        while (index < size) {
                            Object item = removals.get(index);
                            index++;
                            c0_2 holder = (c0_2) item;
                            View itemView = holder.a;
                            ViewPropertyAnimator viewAnimator = itemView.animate();
                            // Each removed holder is recorded in q before its fade starts, and the
                            // listener object receives the holder and view it will need when the
                            // fade ends.
                            animator.q.add(holder);
                            viewAnimator.setDuration(removeDuration).alpha(0.0F)
                                    .setListener(new androidx.recyclerview.widget.d_2(animator, holder, viewAnimator, itemView))
                                    .start();
                        }
                        removals.clear();
                        if (!noMoves) {
                            // Each batch is copied into a new list and stored in m, n or l before
                            // the pending list is cleared. The runner therefore keeps its own
                            // items while the pending list can refill.
                            ArrayList list = new ArrayList<>();
                            list.addAll(moves);
                            animator.m.add(list);
                            moves.clear();
                            androidx.recyclerview.widget.c runner = new androidx.recyclerview.widget.c(animator, list, 0);
                            if (!noRemovals) {
                                // list.get(0) is only reached when the batch is non-empty, and its
                                // view is used as the host for the delayed post.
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
                            // Additions run immediately only when no removals, moves or changes
                            // were pending in the same pass.
                            if (noRemovals && noMoves && noChanges) {
                                runner.run();
                            } else {
                                long removalDelay = noRemovals ? 0L : removeDuration;
                                // For example, with d = 120, e = 250, removals and moves pending
                                // and no changes, the delay is max(250, 0) + 120 = 370 ms.
                                long totalDelay = Math.max(!noMoves ? animator.e : 0L, !noChanges ? animator.f : 0L) + removalDelay;
                                View view = ((c0_2) list.get(0)).a;
                                WeakHashMap animatorMap = ViewCompatHelper.animatorMap;
                                ViewPostHelper.postOnAnimationDelayed(view, runner, totalDelay);
                            }
                        }
                    }
                }
                // i0 is cleared on every path through this branch, including when no item animator
                // is set.
                recyclerView.i0 = false;
                return;
            }
            case 9: {
                ((StaggeredGridLayoutManager) this.target).x0();
                return;
            }
            case 10: {
                ViewPager viewPager = (ViewPager) this.target;
                // The pager is set to scroll state 0 (SCROLL_STATE_IDLE) before populate, so pages
                // are populated for the settled position.
                viewPager.setScrollState(0);
                viewPager.populate();
                return;
            }
            case 13: {
                Uri contentUri = ProviderContract.contentUri;
                DeleteEntryTask task = (DeleteEntryTask) this.target;
                // The row URI is the provider URI with the task id appended, and the whole row is
                // deleted with no selection. The count of deleted rows is ignored.
                Uri uri = ContentUris.withAppendedId(contentUri, task.id);
                task.context.getContentResolver().delete(uri, null, null);
                return;
            }
            case 14: {
                DisplayMetrics displayMetrics = ((BrowserSession) this.target).context.getResources().getDisplayMetrics();
                BrowserSession session = (BrowserSession) this.target;
                // The user's font scale is the ratio of scaled density to density. For example,
                // 3.3 / 3.0 gives 1.1.
                session.fontScale = displayMetrics.scaledDensity / displayMetrics.density;
                Context context = session.context;
                if (session.appCachePath == null) {
                    // The cache path is created lazily from the app's private "appcache" directory
                    // (mode 0) and reused afterwards.
                    session.appCachePath = context.getDir("appcache", 0).getPath();
                }
                String cachePath = session.appCachePath;
                // The storage size manager receives a StatFs over the cache path for disk figures,
                // along with a holder carrying the path itself.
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
                // On release builds (codename "REL"), both debug switches are forced off every
                // time this runs.
                if (Build.VERSION.CODENAME.equals("REL")) {
                    SharedPreferences.Editor editor = session.preferences.edit();
                    editor.putBoolean("debug_menu", false);
                    editor.putBoolean("enable_hardware_accel_skia", false);
                    editor.apply();
                }
                // Migrates the stored text size to a zoom percentage: 200, 150, 75 or 50. NORMAL
                // and any other constant leave the zoom unchanged. The key is then removed so the
                // migration happens once. A stored string that is not a TextSize name makes
                // valueOf throw before the key is removed.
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
                // initialized is set and waiters on BrowserSession.class are woken only after all
                // the setup above. notifyAll must be called while holding that same class lock.
                synchronized (sessionClass) {
                    BrowserSession.initialized = true;
                    sessionClass.notifyAll();
                }
                return;
            }
            case 15: {
                CrashRecovery crashRecovery = (CrashRecovery) this.target;
                try {
                    // The host's state goes to saveHandler as message what = 1, and then any
                    // pending saveRunnable is removed from the handler so a queued save does not
                    // repeat it. Any Throwable is logged and swallowed, so a failed save never
                    // propagates out of run.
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
                // The preload session named by the store's key is logged and then discarded by the
                // preloader.
                Log.d("browser.preloader", "Preload session timeout " + (String) certStore.key);
                ((Preloader) certStore.listener).discardSession((String) certStore.key);
                return;
            }
            case 17: {
                UrlInputView urlInputView = (UrlInputView) this.target;
                int defaultState = UrlInputView.DEFAULT_STATE;
                // The state is set to 2 even when no listener exists, and the listener is told
                // only if one is registered.
                urlInputView.state = 2;
                UrlInputListener listener = urlInputView.listener;
                if (listener == null) return;
                listener.onStateChanged(2);
                return;
            }
            case 18: {
                DownloadList downloadList = (DownloadList) this.target;
                // Group 0 is expanded only when at least one group exists and none is expanded.
                // For example, with three groups and group 1 open, nothing changes.
                if (downloadList.groupAdapter.groupCount == 0) return;
                for (int i = 0; i < downloadList.groupAdapter.groupCount; ++i) {
                    if (downloadList.listView.isGroupExpanded(i)) {
                        return;
                    }
                }
                downloadList.listView.expandGroup(0);
                return;
            }
            default: {
                BottomSheetHolder holder = (BottomSheetHolder) this.target;
                // isPosted is cleared on every run, before the settle check.
                holder.isPosted = false;
                BottomSheetBehavior behavior = (BottomSheetBehavior) holder.behavior;
                DragHelper dragHelper = behavior.M;
                // While the drag helper still reports settling, the holder continues toward
                // targetState. Once settling ends, D(targetState) is applied only if L_3 is 2;
                // otherwise nothing else happens.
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
