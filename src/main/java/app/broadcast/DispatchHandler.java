package app.broadcast;

import app.colors.DownloadCursorHelper;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.PowerManager;
import android.support.v4.media.session.f;
import android.support.v4.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media.d_2;
import androidx.media.e_2;
import androidx.media.g;
import androidx.media.h_2;

import app.compat.TypedHolder;
import app.compat2.BundleCompat;
import app.cache.IconCacheBrowser;
import app.applist.RdpHostSession;
import app.vpn.ui.AppAlertDialogBuilder;
import app.vpn.ui.ConnectCallback;
import app.vpn.ui.PortalVpnListener;
import app.vpn.ui.VpnStateModel;
import vpn.sdk.VpnState;
import app.portal.PortalCallback;
import app.listener.ResultListener;
import app.account.AccountInfo;
import app.options.LaunchOptions;

import com.android.fingerprint.auth.ui.FingerLoginActivity;
import com.android.gesture.auth.ui.GestureLoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import net.zenlevik.mobilenow.browser.AddBookmarkPage;
import net.zenlevik.mobilenow.browser.BrowserActivity;
import net.zenlevik.mobilenow.browser.BrowserHost;
import net.zenlevik.mobilenow.browser.BrowserLauncher;
import net.zenlevik.mobilenow.browser.BrowserStateSaver;
import net.zenlevik.mobilenow.browser.BrowserTab;
import net.zenlevik.mobilenow.browser.PageProgressView;
import net.zenlevik.mobilenow.browser.SnapshotBar;
import net.zenlevik.mobilenow.browser.TabManager;
import net.zenlevik.mobilenow.browser.TabTitleSource;
import net.zenlevik.mobilenow.portal.ChangePasswordActivity;
import net.zenlevik.mobilenow.portal.WebAuthActivity;
import net.zenlevik.mobilenow.portal.smx.SmxInputNewPassword;
import net.zenlevik.mobilenow.portal.smx.SmxInputPassword;

/**
 * One Handler serves many unrelated owners. The final type field picks the branch in handleMessage
 * and fixes what target must be, so a target of the wrong class fails with ClassCastException on
 * the first message. Types 0 to 13 have their own cases. Any other type lands in default, which
 * expects an SmxInputPassword.
 */
public final class DispatchHandler extends Handler {
    public final int type;
    public Object target;

    /**
     * On this handler's looper thread the runnable runs at once, so the caller sees its effect
     * before returning. From any other thread it is queued and runs later.
     */
    public void runOnLooper(Runnable runnable) {
        if (Thread.currentThread() == getLooper().getThread()) {
            runnable.run();
        } else {
            this.post(runnable);
        }

    }

    @Override
    public void handleMessage(Message message) {
        int type = this.type;
        int index;
        switch (type) {
            case 0: {
                // A what of 1 drains pending broadcasts in batches and returns only once the list
                // is empty, so it never reaches super.handleMessage. Other codes go straight to
                // super.
                if (message.what == 1) {
                    LocalBroadcaster caster = (LocalBroadcaster) target;

                    while (true) {
                        int count;
                        DownloadCursorHelper[] list;
                        synchronized (caster.lock) {
                            // The batch is copied and cleared under caster.lock, and receivers run
                            // after the lock is released. Broadcasts queued meanwhile are picked
                            // up by the next pass of the outer loop.
                            count = caster.pending.size();
                            if (count <= 0) {
                                return;
                            }

                            list = new DownloadCursorHelper[count];

                            caster.pending.toArray(list);

                            caster.pending.clear();
                            index = 0;
                        }

                        while (index < count) {
                            DownloadCursorHelper dch = list[index];
                            // dead is checked per receiver at delivery time. A receiver marked
                            // dead before its turn is skipped even within the current batch.
                            int receiversLen = ((ArrayList) dch.receivers).size();

                            for (int j = 0; j < receiversLen; ++j) {
                                FilteredReceiver filteredReceiver = (FilteredReceiver) ((ArrayList) dch.receivers).get(j);
                                if (!filteredReceiver.dead) {
                                    filteredReceiver.receiver.onReceive(caster.context, (Intent) dch.intent);
                                }
                            }
                            index++;
                        }
                    }
                }
                super.handleMessage(message);
                break;
            }
            case 1: {
                int what = message.what;
                // -1, -2 and -3 are the DialogInterface button codes. They go to the click
                // listener in obj, with the dialog read from a weak reference that yields null
                // once collected. what 1 dismisses the dialog in obj, and anything else is
                // ignored.
                if (what != -3 && what != -2 && what != -1) {
                    if (what == 1) {
                        ((DialogInterface) message.obj).dismiss();
                    }
                } else {
                    ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference) this.target).get(), message.what);
                }
                break;
            }
            case 2: {
                // The calling uid and pid read below were stamped by sendMessageAtTime on the
                // sending side. Every request wraps message.replyTo in a TypedHolder and hands its
                // work to service.c.b instead of doing it here.
                IconCacheBrowser holder = (IconCacheBrowser) target;
                Bundle data = message.getData();

                Bundle rootHints;
                TypedHolder serviceCallbacks;
                MediaBrowserServiceCompat service;
                String pkg;
                int pid;
                int uid;
                switch (message.what) {
                    case 1 -> {
                        rootHints = data.getBundle("data_root_hints");
                        f.r(rootHints);
                        pkg = data.getString("data_package_name");
                        pid = data.getInt("data_calling_pid");
                        uid = data.getInt("data_calling_uid");
                        serviceCallbacks = new TypedHolder(12, message.replyTo);
                        service = (MediaBrowserServiceCompat) holder.target;
                        // Connecting requires pkg to be one of the calling uid's packages. A null
                        // pkg or no match throws IllegalArgumentException, and nothing is queued.
                        if (pkg != null) {
                            String[] packages = service.getPackageManager().getPackagesForUid(uid);
                            int packageCount = packages.length;

                            for (index = 0; index < packageCount; ++index) {
                                if (packages[index].equals(pkg)) {
                                    service.c.b(new d_2(holder, serviceCallbacks, pkg, pid, uid, rootHints, 0));
                                    return;
                                }
                            }
                        }

                        throw new IllegalArgumentException("Package/uid mismatch: uid=" + uid + " package=" + pkg);
                    }

                    case 2 -> {
                        serviceCallbacks = new TypedHolder(12, message.replyTo);
                        service = (MediaBrowserServiceCompat) holder.target;
                        service.c.b(new e_2(holder, serviceCallbacks, 0));
                    }
                    case 3 -> {
                        Bundle options = data.getBundle("data_options");
                        f.r(options);
                        String mediaItemId = data.getString("data_media_item_id");
                        IBinder callbackToken = BundleCompat.getBinder(data, "data_callback_token");
                        serviceCallbacks = new TypedHolder(12, message.replyTo);
                        service = (MediaBrowserServiceCompat) holder.target;
                        service.c.b(new androidx.media.f(holder, serviceCallbacks, mediaItemId, callbackToken, options));
                    }
                    case 4 -> {
                        String mediaItemId = data.getString("data_media_item_id");
                        IBinder callbackToken = BundleCompat.getBinder(data, "data_callback_token");
                        serviceCallbacks = new TypedHolder(12, message.replyTo);
                        service = (MediaBrowserServiceCompat) holder.target;
                        service.c.b(new g(holder, serviceCallbacks, mediaItemId, callbackToken, 0));
                    }
                    case 5 -> {
                        String mediaItemId = data.getString("data_media_item_id");
                        ResultReceiver resultReceiver = (ResultReceiver) data.getParcelable("data_result_receiver");
                        serviceCallbacks = new TypedHolder(12, message.replyTo);
                        holder.getClass();
                        // Requests 5, 8 and 9 are dropped without any reply when the id, query or
                        // action is empty or no ResultReceiver was sent.
                        if (!TextUtils.isEmpty(mediaItemId) && resultReceiver != null) {
                            service = (MediaBrowserServiceCompat) holder.target;
                            service.c.b(new h_2(holder, serviceCallbacks, mediaItemId, resultReceiver));
                        }
                    }
                    case 6 -> {
                        rootHints = data.getBundle("data_root_hints");
                        f.r(rootHints);
                        serviceCallbacks = new TypedHolder(12, message.replyTo);
                        pkg = data.getString("data_package_name");
                        pid = data.getInt("data_calling_pid");
                        uid = data.getInt("data_calling_uid");
                        service = (MediaBrowserServiceCompat) holder.target;
                        // Unlike what 1, this path does no package/uid check, and d_2 receives 1
                        // where what 1 passes 0.
                        service.c.b(new d_2(holder, serviceCallbacks, pkg, pid, uid, rootHints, 1));
                    }
                    case 7 -> {
                        serviceCallbacks = new TypedHolder(12, message.replyTo);
                        service = (MediaBrowserServiceCompat) holder.target;
                        service.c.b(new e_2(holder, serviceCallbacks, 1));
                    }
                    case 8 -> {
                        Bundle searchExtras = data.getBundle("data_search_extras");
                        f.r(searchExtras);
                        String searchQuery = data.getString("data_search_query");
                        ResultReceiver resultReceiver = (ResultReceiver) data.getParcelable("data_result_receiver");
                        serviceCallbacks = new TypedHolder(12, message.replyTo);
                        holder.getClass();
                        if (!TextUtils.isEmpty(searchQuery) && resultReceiver != null) {
                            service = (MediaBrowserServiceCompat) holder.target;
                            service.c.b(new h_2(holder, serviceCallbacks, searchQuery, searchExtras, resultReceiver));
                        }
                    }
                    case 9 -> {
                        Bundle customExtras = data.getBundle("data_custom_action_extras");
                        f.r(customExtras);
                        String customAction = data.getString("data_custom_action");
                        ResultReceiver resultReceiver = (ResultReceiver) data.getParcelable("data_result_receiver");
                        serviceCallbacks = new TypedHolder(12, message.replyTo);
                        holder.getClass();
                        if (!TextUtils.isEmpty(customAction) && resultReceiver != null) {
                            service = (MediaBrowserServiceCompat) holder.target;
                            service.c.b(new androidx.media.f(holder, serviceCallbacks, customAction, customExtras, resultReceiver));
                        }
                    }
                    default -> {
                        // Unknown codes are only logged. 2 is reported as this side's version and
                        // arg1 as the client's.
                        Log.w("MBServiceCompat", "Unhandled message: " + message + "\n  Service version: " + 2 + "\n  Client version: " + message.arg1);
                    }
                }
                break;
            }
            case 3: {
                AddBookmarkPage bookmarkPage = (AddBookmarkPage) target;

                // Only 100 and 102 are handled. For 100, an arg1 of 1 selects the first of the two
                // toasts.
                switch (message.what) {
                    case 100:
                        if (1 == message.arg1) {
                            Toast.makeText(bookmarkPage, 2131886168, Toast.LENGTH_LONG).show();
                            break;
                        } else {
                            Toast.makeText(bookmarkPage, 2131886167, Toast.LENGTH_LONG).show();
                            break;
                        }

                    case 102:
                        bookmarkPage.finish();
                        break;
                }

                break;
            }
            case 4: {
                BrowserTab _tab = (BrowserTab) target;
                if (message.what == 3) {
                    _tab.refresh();
                }
                break;
            }
            case 5: {
                BrowserHost host = (BrowserHost) target;
                BrowserActivity context = host.activity;
                TabManager tabs = (TabManager) host.tabManager;
                switch (message.what) {
                    case 102:
                        String url = (String) message.getData().get("url");
                        String title = (String) message.getData().get("title");

                        String src = (String) message.getData().get("src");

                        // Only an empty url falls back to src. A null url skips the fallback and
                        // ends handling at the check below, as does an empty src.
                        if ("".equals(url))
                            url = src;

                        if (TextUtils.isEmpty(url))
                            break;

                        HashMap map = (HashMap) message.obj;
                        // obj must be a HashMap holding the originating WebView. The request is
                        // dropped when that WebView is no longer the current one.
                        WebView webview = (WebView) map.get("webview");

                        if (host.currentWebView() != webview) {
                            break;
                        }

                        // arg1 is a view id that selects the action. Only one id loads src, which
                        // may still be empty or null at that point.
                        if (message.arg1 == 2131296791) {
                            host.loadUrl(url);
                        } else if (message.arg1 == 2131297055) {
                            host.loadUrl(src);
                        } else if (message.arg1 == 2131296792) {
                            // The new tab opens in the foreground unless the "open_in_background"
                            // preference is true; it defaults to false.
                            host.openUrl(url, tabs.tabAt(tabs.currentIndex), !host.settings.preferences.getBoolean("open_in_background", false));
                        } else if (message.arg1 == 2131296444) {
                            ((ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE)).setText(url);
                        } else if (message.arg1 == 2131296491) {
                            boolean isPrivate = webview.isPrivateBrowsingEnabled();

                            BrowserLauncher.launch(context, url, null, null, null, LaunchOptions.defaultOptions);
                        }

                        break;

                    case 201:
                        host.setViewMode(2);
                        break;

                    case 1001:
                        host.loadUrl((String) message.obj);
                        break;

                    case 1002:
                        host.reloadAll();
                        break;

                    case 107:
                        // Releasing the wake lock is paired with stopping every tab's foreground
                        // and background WebView. With no held lock, nothing is stopped.
                        PowerManager.WakeLock wakeLock = host.wakeLock;
                        if (wakeLock != null && wakeLock.isHeld()) {
                            host.wakeLock.release();
                            ArrayList tabsList = (ArrayList) tabs.tabs;
                            int tabCount = tabsList.size();
                            for (int i = 0; i < tabCount; ++i) {
                                TabTitleSource tabTitleSource = (TabTitleSource) tabsList.get(i);
                                WebView webView = tabTitleSource.webView;
                                if (webView != null) {
                                    webView.stopLoading();
                                }

                                webView = tabTitleSource.backgroundWebView;
                                if (webView != null) {
                                    webView.stopLoading();
                                }

                            }

                        }
                        break;

                }
                break;
            }
            case 6: {
                int what = message.what;
                // what 1 persists the Bundle in obj, 2 deletes the saved state file, and 3
                // captures state and wakes waiters. Other codes do nothing.
                if (what != 1) {
                    if (what != 2) {
                        if (what == 3) {
                            BrowserStateSaver saver = (BrowserStateSaver) this.target;
                            // captureState runs outside the monitor; only the flag change and
                            // notifyAll hold it. Waiters on the saver therefore wake to saving
                            // false and saved true.
                            saver.pendingState = saver.captureState();
                            BrowserStateSaver lockedSaver = (BrowserStateSaver) this.target;
                            synchronized (lockedSaver) {
                                BrowserStateSaver currentSaver = (BrowserStateSaver) this.target;
                                currentSaver.saving = false;
                                currentSaver.saved = true;
                                currentSaver.notifyAll();
                            }
                        }
                    } else {
                        // Only browser_state.parcel is deleted; a leftover journal file is left as
                        // it is.
                        Context context = (Context) ((BrowserStateSaver) this.target).context;
                        File file = new File(context.getCacheDir(), "browser_state.parcel");
                        if (file.exists()) {
                            file.delete();
                        }

                    }
                } else {
                    Bundle state = (Bundle) message.obj;
                    BrowserStateSaver saver = (BrowserStateSaver) target;
                    // Holds the saver's monitor, the same one case 3 uses to publish saved, so a
                    // write never interleaves with that update.
                    synchronized (saver) {
                        Parcel parcel = Parcel.obtain();
                        try {
                            state.writeToParcel(parcel, 0);

                            Context context = (Context) saver.context;
                            // Because the bytes reach the journal before any rename, a failure
                            // while writing leaves the previous state file untouched.
                            File file = new File(context.getCacheDir(), "browser_state.parcel.journal");
                            FileOutputStream stream = new FileOutputStream(file);
                            stream.write(parcel.marshall());
                            stream.close();
                            File stateFile = new File(((Context) saver.context).getCacheDir(), "browser_state.parcel");
                            // replace the old state file with the journal
                            if (!file.renameTo(stateFile)) {
                                // If the first rename fails, the old state file is deleted and the
                                // rename is tried once more. The second result is not checked.
                                stateFile.delete();
                                file.renameTo(stateFile);
                            }
                        } catch (Throwable t) {
                            // Any failure here, including I/O errors, is only logged, and the save
                            // is not retried.
                            Log.i("BrowserCrashRecovery", "Failed to save persistent state", t);
                        } finally {
                            // The parcel returns to the pool whether or not the write succeeded.
                            parcel.recycle();
                        }

                    }
                }
                break;
            }
            case 7:
                if (message.what == 42) {
                    PageProgressView progressView = (PageProgressView) target;

                    // current grows by step and stops at max. rect.right maps current onto the
                    // width on a 0 to 10000 scale, so a width of 1080 with current 5000 gives 540.
                    progressView.current = Math.min(progressView.max, progressView.current + progressView.step);
                    progressView.rect.right = progressView.getWidth() * progressView.current / 10000;
                    progressView.invalidate();
                    if (progressView.current < progressView.max) {
                        // The message is obtained from progressView.handler but sent through this
                        // handler, so the next tick comes back here after 40 ms, until current
                        // reaches max.
                        this.sendMessageDelayed(progressView.handler.obtainMessage(42), 40L);
                    }
                }
                break;
            case 8: {
                SnapshotBar _snapshotBar = (SnapshotBar) target;

                if (message.what == 1) {
                    _snapshotBar.visible = false;
                    // Brings the snapshot view back to full opacity and its rest position.
                    // Meanwhile the bar fades, rises by barOffset and tips 90 degrees about the X
                    // axis.
                    _snapshotBar.showAnimation = _snapshotBar.snapshotView.animate()
                            .alpha(1.0F).translationY(0).rotationX(0);
                    _snapshotBar.hideAnimation = _snapshotBar.barView.animate()
                            .alpha(0.0F).translationY(-_snapshotBar.barOffset).rotationX(90.0F);
                    _snapshotBar.host.getUi().refresh();
                }
                break;
            }
            case 9:
                if (message.what == 42) {
                    TabTitleSource titleSource = (TabTitleSource) target;

                    titleSource.updateTitle();
                }
                break;
            case 10: {
                ChangePasswordActivity activity = (ChangePasswordActivity) target;

                int what = message.what;
                // what 1 shows an error dialog and 2 cancels as if clicked, passing a null view.
                // Other codes do nothing.
                if (what != 1) {
                    if (what == 2) {
                        activity.clickCancel((View) null);
                    }
                } else {
                    ArrayList entries = ChangePasswordActivity.passwordEntries;
                    activity.showErrorDialog(2131886463);
                }

                break;
            }
            case 11: {
                this.handleLoginMessage(message);
                break;
            }
            case 12: {
                RdpHostSession hostSession = (RdpHostSession) target;

                // what is passed straight through as the status to show.
                hostSession.showStatus(message.what);
                break;
            }
            case 13: {
                // obj must be the String used as the dialog message. The OK button has no click
                // handler.
                String errorJson = (String) message.obj;

                SmxInputNewPassword newPassword = (SmxInputNewPassword) target;
                int requestCode = SmxInputNewPassword.requestCode;

                AppAlertDialogBuilder alertBuilder = new AppAlertDialogBuilder(newPassword);
                String serverUrl = VpnState.getSdkOptions().serverUrl;
                alertBuilder.viewModel.setHost(serverUrl.toString());
                alertBuilder.setMessage(errorJson);

                alertBuilder.setPositiveButton(android.R.string.ok, null);
                alertBuilder.show();
                break;
            }

            // Reached by every type without its own case, always casting target to
            // SmxInputPassword.
            default: {
                String errorJson = (String) message.obj;

                SmxInputPassword inputPassword = (SmxInputPassword) target;
                int requestCode = SmxInputPassword.requestCode;

                AppAlertDialogBuilder alertBuilder = new AppAlertDialogBuilder(inputPassword);
                String serverUrl = VpnState.getSdkOptions().serverUrl;
                alertBuilder.viewModel.setHost(serverUrl.toString());
                alertBuilder.setMessage(errorJson);

                alertBuilder.setPositiveButton(android.R.string.ok, null);
                alertBuilder.show();
            }
        }

    }

    /**
     * Handler's base handleMessage runs first. what 1 opens web authentication, 2 fingerprint
     * login and 3 gesture login, while 5 hands the model to the portal listener.
     */
    private final void handleLoginMessage(Message message) {
        super.handleMessage(message);
        int what = message.what;
        if (what != 1) {
            if (what != 2) {
                if (what == 3) {
                    VpnStateModel model = (VpnStateModel) target;
                    AccountInfo accountInfo = model.account;
                    String accountId = accountInfo.id;

                    // The preference keys end in the account id, so each account has its own
                    // gesture and fingerprint switch.
                    if (!TypedHolder.getInstance().getBooleanPref("IS_START_GESTURE_LOGIN" + accountId)) {
                        // Without gesture login for this account, the thread waiting on model.lock
                        // is woken at once and no screen is started.
                        synchronized (((VpnStateModel) this.target).lock) {
                            ((VpnStateModel) this.target).lock.notify();
                        }
                    } else {
                        VpnStateModel viewModel = (VpnStateModel) this.target;
                        Activity activity = viewModel.parent.activity;
                        ConnectCallback callback = new ConnectCallback(this, 1);

                        TypedHolder holder = TypedHolder.getInstance();

                        String key = "GESTURE_LOGIN_LOCAL_PS" + ((VpnStateModel) this.target).account.id;
                        SharedPreferences preferences = (SharedPreferences) holder.target;

                        // The stored gesture value defaults to an empty string when the account
                        // has none.
                        String oldPassword = preferences.getString(key, "");

                        androidx.appcompat.app.a_2 listener = new androidx.appcompat.app.a_2(8, this);


                        ResultListener previousCallback = GestureLoginActivity.resultCallback;

                        Intent resultIntent = new Intent(activity, GestureLoginActivity.class);
                        resultIntent.putExtra("GESTURE_OPERATIon_TYPE", "GESTURE_OPERATIon_TYPE_VERIFY");
                        resultIntent.putExtra("GESTURE_OLD_PASSWORD", oldPassword);
                        activity.startActivity(resultIntent);
                        // These are static fields, so each verify replaces the callback and help
                        // listener left by any earlier one.
                        GestureLoginActivity.resultCallback = callback;
                        GestureLoginActivity.helpClickListener = listener;
                    }
                } else if (what == 5) {
                    VpnStateModel viewModel = (VpnStateModel) target;
                    PortalVpnListener portalListener = viewModel.parent.portalListener;
                    portalListener.panel = viewModel;
                    AccountInfo account = viewModel.account;
                    // initialized makes loadAccount run at most once per listener. Later what 5
                    // messages only update panel.
                    if (!portalListener.initialized) {
                        portalListener.initialized = true;
                        portalListener.loadAccount(account, false);
                    }
                }
            } else {
                VpnStateModel model = (VpnStateModel) target;
                String accountId = model.account.id;
                Activity activity = model.parent.activity;
                ConnectCallback callback = new ConnectCallback(this, 0);

                boolean started;

                if (TypedHolder.getInstance().getBooleanPref("IS_START_FINGER_LOGIN" + accountId)) {
                    PortalCallback portalCallback = new PortalCallback(0, callback);
                    ResultListener previousCallback = FingerLoginActivity.resultCallback;
                    activity.startActivity(new Intent(activity, FingerLoginActivity.class));
                    FingerLoginActivity.resultCallback = portalCallback;
                    started = true;
                } else {
                    started = false;
                }

                // notified is true only when the fingerprint screen was started. Otherwise the
                // waiter on lock is woken here.
                model.notified = started;
                if (!((VpnStateModel) this.target).notified) {
                    synchronized (((VpnStateModel) this.target).lock) {
                        ((VpnStateModel) this.target).lock.notify();
                    }
                }
            }
        } else {
            VpnStateModel model = (VpnStateModel) target;
            model.parent.webAuthAccount = model.account;
            String url = "https://" + ((VpnStateModel) this.target).host + ":" + ((VpnStateModel) this.target).port;
            Intent intent = new Intent(((VpnStateModel) this.target).parent.activity, WebAuthActivity.class);
            intent.putExtra("webAuthUrl", url);
            ((VpnStateModel) this.target).parent.activity.startActivity(intent);
        }

    }

    @Override
    public boolean sendMessageAtTime(Message message, long uptimeMillis) {
        switch (this.type) {
            case 2: {
                Bundle data = message.getData();
                // The class loader lets parcelables in the bundle be unmarshalled when the data is
                // read.
                data.setClassLoader(android.support.v4.media.c.class.getClassLoader());
                // Binder's calling uid and pid identify the IPC caller only while the incoming
                // transaction runs on this thread. They are stamped here at send time for
                // handleMessage to read later.
                data.putInt("data_calling_uid", Binder.getCallingUid());
                data.putInt("data_calling_pid", Binder.getCallingPid());
            }
        }

        return super.sendMessageAtTime(message, uptimeMillis);
    }


    /**
     * type is final, so each constructor fixes the branch for the handler's lifetime. This one
     * uses type 1 with a null target.
     */
    public DispatchHandler() {
        super();
        type = 1;
        target = null;

    }

    /**
     * Binds to the current thread's Looper.
     */
    public DispatchHandler(int t, Object obj) {
        super();
        type = t;
        target = obj;
    }

    /**
     * The third argument becomes type. The handler runs on the given looper instead of the
     * caller's.
     */
    public DispatchHandler(Object obj, Looper looper, int dummy) {
        super(looper);
        type = dummy;
        target = obj;
    }

    public DispatchHandler(MediaBrowserServiceCompat compat) {
        super();
        type = 2;
        // Type 2 wraps the service in an IconCacheBrowser, which case 2 casts target to.
        target = new IconCacheBrowser(9, compat);
    }


}
