/*
 * Routes Handler messages to one of several UI or session targets, chosen by the type fixed at
 * construction. handleMessage casts target for that type and reads message.what and message.obj.
 * handleLoginMessage covers the account-card login flows: web auth, fingerprint, gesture and
 * connect. Those flows either start an authentication activity and give it a static result
 * callback, or wake a thread waiting on the card's lock. sendMessageAtTime runs before a message
 * is queued and, for type 2 only, stamps the Binder caller's uid and pid into the message data.
 */
package app.broadcast;

import app.click.CloseClickListener;
import app.colors.TypedRecord;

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
import android.support.v4.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.media.MediaBrowserServiceCompat;

import app.compat.TypedHolder;
import app.cache.IconCacheBrowser;
import app.applist.RdpHostSession;
import app.vpn.ui.AppAlertDialogBuilder;
import app.vpn.ui.ConnectCallback;
import app.vpn.ui.PortalVpnListener;
import app.vpn.ui.AccountCardModel;
import vpn.sdk.VpnState;
import app.portal.PortalCallback;
import callback.ResultListener;
import app.account.AccountInfo;

import com.android.fingerprint.auth.ui.FingerLoginActivity;
import com.android.gesture.auth.ui.GestureLoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import net.zenlevik.mobilenow.browser.BrowserActivity;
import net.zenlevik.mobilenow.portal.ChangePasswordActivity;
import net.zenlevik.mobilenow.portal.WebAuthActivity;
import net.zenlevik.mobilenow.portal.smx.SmxInputNewPassword;
import net.zenlevik.mobilenow.portal.smx.SmxInputPassword;

/**
 * One Handler serves many unrelated owners. The final type field picks the branch in handleMessage
 * and fixes what target must be, so a target of the wrong class fails with ClassCastException on
 * the first message. Types 1 and 10 to 13 have their own cases. Any other type lands in default, which
 * expects an SmxInputPassword.
 */
public final class DispatchHandler extends Handler {
    /**
     * Fixed per instance; it selects both the handleMessage branch and whether sendMessageAtTime
     * stamps caller data.
     */
    public final int type;
    /**
     * Public and not final, so it can be assigned or replaced after construction; every branch
     * reads it when the message is handled, not when it is sent.
     */
    public Object target;

    /**
     * Runs the task synchronously when already on this handler's looper thread; otherwise it
     * queues the task, and the caller returns before the task runs.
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
        switch (type) {
            case 1: {
                int what = message.what;
                // BUTTON_NEUTRAL, BUTTON_NEGATIVE and BUTTON_POSITIVE are -3, -2 and -1, so what 1
                // cannot collide with a button, and any other what is ignored. On a button, obj is
                // the listener, and it receives null as the dialog if the weak reference has been
                // cleared.
                if (what != DialogInterface.BUTTON_NEUTRAL && what != DialogInterface.BUTTON_NEGATIVE && what != DialogInterface.BUTTON_POSITIVE) {
                    if (what == 1) {
                        ((DialogInterface) message.obj).dismiss();
                    }
                } else {
                    ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference) this.target).get(), message.what);
                }
                break;
            }
            case 10: {
                ChangePasswordActivity activity = (ChangePasswordActivity) target;

                int what = message.what;
                // what 1 shows the error dialog with a fixed string resource, what 2 cancels as if
                // the cancel view were clicked, passing a null view, and other values do nothing.
                if (what != 1) {
                    if (what == 2) {
                        activity.clickCancel((View) null);
                    }
                } else {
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

                // The what code itself is the status passed to the session, so senders choose the
                // status through what, and obj is not read.
                hostSession.showStatus(message.what);
                break;
            }
            case 13: {
                // obj must be a String holding the dialog message; the title comes from the
                // current SMX info's title, not from the message.
                String errorJson = (String) message.obj;

                // Case 13 and default build the same dialog; only the required target class
                // differs.
                SmxInputNewPassword newPassword = (SmxInputNewPassword) target;
                int requestCode = SmxInputNewPassword.requestCode;

                AppAlertDialogBuilder alertBuilder = new AppAlertDialogBuilder(newPassword);
                String serverUrl = VpnState.getSmxInfo().title;
                alertBuilder.viewModel.setTitle(serverUrl.toString());
                alertBuilder.setMessage(errorJson);

                alertBuilder.setPositiveButton(android.R.string.ok, null);
                alertBuilder.show();
                break;
            }

            default: {
                String errorJson = (String) message.obj;

                SmxInputPassword inputPassword = (SmxInputPassword) target;
                int requestCode = SmxInputPassword.requestCode;

                AppAlertDialogBuilder alertBuilder = new AppAlertDialogBuilder(inputPassword);
                String serverUrl = VpnState.getSmxInfo().title;
                alertBuilder.viewModel.setTitle(serverUrl.toString());
                alertBuilder.setMessage(errorJson);

                alertBuilder.setPositiveButton(android.R.string.ok, null);
                alertBuilder.show();
            }
        }

    }

    private final void handleLoginMessage(Message message) {
        // Handler's own handleMessage does nothing, so this call does not affect the dispatch
        // below.
        super.handleMessage(message);
        int what = message.what;
        // what 1 opens web auth, 2 fingerprint login, 3 gesture login and 5 connect; any other
        // value does nothing.
        if (what != 1) {
            if (what != 2) {
                if (what == 3) {
                    AccountCardModel model = (AccountCardModel) target;
                    AccountInfo accountInfo = model.account;
                    String accountId = accountInfo.accountId;

                    // The preference key is a fixed prefix plus the account id, so the setting is
                    // per account. When gesture login is off, the thread waiting on the card's
                    // lock is woken at once.
                    if (!TypedHolder.getInstance().getBooleanPref("IS_START_GESTURE_LOGIN" + accountId)) {
                        synchronized (((AccountCardModel) this.target).lock) {
                            ((AccountCardModel) this.target).lock.notify();
                        }
                    } else {
                        AccountCardModel viewModel = (AccountCardModel) this.target;
                        Activity activity = viewModel.parent.activity;
                        ConnectCallback callback = new ConnectCallback(this, 1);

                        TypedHolder holder = TypedHolder.getInstance();

                        String key = "GESTURE_LOGIN_LOCAL_PS" + ((AccountCardModel) this.target).account.accountId;
                        SharedPreferences preferences = (SharedPreferences) holder.target;

                        // The stored gesture password for this account, or empty when none is
                        // saved, is handed to the verify screen as the value to check against.
                        String oldPassword = preferences.getString(key, "");

                        CloseClickListener listener = new CloseClickListener(8, this);


                        ResultListener previousCallback = GestureLoginActivity.resultCallback;

                        Intent resultIntent = new Intent(activity, GestureLoginActivity.class);
                        resultIntent.putExtra("GESTURE_OPERATIon_TYPE", "GESTURE_OPERATIon_TYPE_VERIFY");
                        resultIntent.putExtra("GESTURE_OLD_PASSWORD", oldPassword);
                        activity.startActivity(resultIntent);
                        // The callback and help listener are static fields on the activity class,
                        // so they apply to whichever GestureLoginActivity reads them next and
                        // replace any earlier values.
                        GestureLoginActivity.resultCallback = callback;
                        GestureLoginActivity.helpClickListener = listener;
                    }
                } else if (what == 5) {
                    AccountCardModel viewModel = (AccountCardModel) target;
                    PortalVpnListener portalListener = viewModel.parent.vpnListener;
                    portalListener.panel = viewModel;
                    AccountInfo account = viewModel.account;
                    // connectPending makes showLoginInfo run at most once per listener. Later what 5
                    // messages only update panel.
                    if (!portalListener.connectPending) {
                        portalListener.connectPending = true;
                        portalListener.showLoginInfo(account, false);
                    }
                }
            } else {
                AccountCardModel model = (AccountCardModel) target;
                String accountId = model.account.accountId;
                Activity activity = model.parent.activity;
                ConnectCallback callback = new ConnectCallback(this, 0);

                boolean started;

                // When fingerprint login is enabled for this account, FingerLoginActivity is
                // started, and its static result callback wraps a ConnectCallback bound to this
                // handler.
                if (TypedHolder.getInstance().getBooleanPref("IS_START_FINGER_LOGIN" + accountId)) {
                    PortalCallback portalCallback = new PortalCallback(0, callback);
                    ResultListener previousCallback = FingerLoginActivity.resultCallback;
                    activity.startActivity(new Intent(activity, FingerLoginActivity.class));
                    FingerLoginActivity.resultCallback = portalCallback;
                    started = true;
                } else {
                    started = false;
                }

                // notified records whether an activity was started; the waiting thread is woken
                // here only when none was.
                model.notified = started;
                if (!((AccountCardModel) this.target).notified) {
                    synchronized (((AccountCardModel) this.target).lock) {
                        ((AccountCardModel) this.target).lock.notify();
                    }
                }
            }
        } else {
            AccountCardModel model = (AccountCardModel) target;
            // Records on the parent which account is being authenticated before WebAuthActivity is
            // launched.
            model.parent.webAuthAccount = model.account;
            String url = "https://" + ((AccountCardModel) this.target).account.address + ":" + ((AccountCardModel) this.target).port;
            Intent intent = new Intent(((AccountCardModel) this.target).parent.activity, WebAuthActivity.class);
            intent.putExtra("webAuthUrl", url);
            ((AccountCardModel) this.target).parent.activity.startActivity(intent);
        }

    }

    @Override
    public boolean sendMessageAtTime(Message message, long uptimeMillis) {
        // Only type 2 is changed, and every other type queues the message untouched. sendMessage
        // and sendMessageDelayed also reach this method.
        switch (this.type) {
            case 2: {
                Bundle data = message.getData();
                // Sets the class loader so Parcelable values from the media support classes can be
                // read back from the bundle.
                data.setClassLoader(android.support.v4.media.MediaBrowserCompat.class.getClassLoader());
                // Binder.getCallingUid and getCallingPid describe the caller only on the thread
                // serving an incoming binder call, so they are captured at send time; later, in
                // handleMessage, they would describe this process.
                data.putInt("data_calling_uid", Binder.getCallingUid());
                data.putInt("data_calling_pid", Binder.getCallingPid());
            }
        }

        return super.sendMessageAtTime(message, uptimeMillis);
    }


    /**
     * Type 1 with no target; target must be assigned a WeakReference before a button message
     * arrives.
     */
    public DispatchHandler() {
        super();
        type = 1;
        target = null;

    }

    /**
     * Binds to the calling thread's Looper, as Handler's no-argument constructor does.
     */
    public DispatchHandler(int handlerType, Object handlerTarget) {
        super();
        type = handlerType;
        target = handlerTarget;
    }

    public DispatchHandler(Object handlerTarget, Looper looper, int handlerType) {
        // Binds to the given looper instead, so handleMessage and the thread check in runOnLooper
        // use that looper's thread.
        super(looper);
        type = handlerType;
        target = handlerTarget;
    }

    public DispatchHandler(MediaBrowserServiceCompat compat) {
        super();
        // Type 2 turns on the uid and pid stamping in sendMessageAtTime; the target wraps the
        // service together with a fixed code.
        type = 2;
        target = new IconCacheBrowser(9, compat);
    }


}
