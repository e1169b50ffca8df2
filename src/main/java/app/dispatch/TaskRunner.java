/*
 * Runs one of several small jobs picked by the tag given at construction, each casting the shared
 * target to the type it needs: certificate-install dialogs, moving from the first screen to the
 * portal list, startup housekeeping, quick-login switches, an SMS resend countdown, loading
 * waiting desktop apps, an RDP session check, and listing stored certificates. Most branches read
 * or write process-wide singletons (StorageManager.loggingInstance, VpnState, AppListState,
 * TypedHolder) rather than state of their own. Only tag 28 hands its result onward, queuing a
 * BackgroundTask on the activity's UI thread with the certificate list it built.
 */
package app.dispatch;


import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.view.View;



import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import net.zenlevik.mobilenow.base.BaseActivity;
import net.zenlevik.mobilenow.browser.AddCertActivity;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.browser.CertDialogClickListener;
import net.zenlevik.mobilenow.browser.ConfirmClickListener;
import net.zenlevik.mobilenow.browser.DelayedAction;
import net.zenlevik.mobilenow.browser.PkcsInstallTask;
import net.zenlevik.mobilenow.portal.FirstActivity;
import net.zenlevik.mobilenow.portal.PortalList;
import net.zenlevik.mobilenow.portal.SmsInputDialog;
import net.zenlevik.mobilenow.vpnview.KeyManagerAct;
import net.zenlevik.vpn.NativeLib;

import download.cache.StorageManager;

import app.vpn.ui.SettingsFragment;
import app.vpn.ui.AppAlertDialogBuilder;
import app.applist.AppListState;
import app.applist.RdpHostSession;
import app.applist.DesktopApp;
import app.core2.AppHelper;
import app.core2.DatabaseHelper;
import app.cache.IconCacheBrowser;
import app.compat.TypedHolder;
import app.vpn.ipc.CertEntry;
import app.background.BackgroundTask;
import vpn.sdk.VpnState;

/**
 * Runnable whose work is selected by {@link #tag}; {@link #target} is the object it acts on.
 */
public final class TaskRunner
        implements Runnable {
    public final int tag;
    public final Object target;

    public TaskRunner(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    /**
     * Runs the session check of an RdpHostSession target. It first sends message 5 to the
     * session's handler. For a session that is not a VM or Xen desktop and is not connecting, an
     * empty address triggers message 9 and a host lookup. Then, only while the VPN is connected or
     * reconnecting, it either checks the host and connects or launches the RDP client. Whatever
     * happens, the started flag ends false.
     */
    private void checkSession() {
        try {
            ((RdpHostSession) this.target).handler.sendEmptyMessage(5);
            if (!((RdpHostSession) this.target).isVmOrXenDesktop()) {
                RdpHostSession rdpHostSession = (RdpHostSession) this.target;
                if (!rdpHostSession.connecting) {
                    String address = rdpHostSession.resolvedAddress;
                    // A null address and an empty one are treated alike: both send message 9 and
                    // start the lookup.
                    if (address == null || address.length() < 1) {
                        ((RdpHostSession) this.target).handler.sendEmptyMessage(9);
                        RdpHostSession.resolveHostAddress((RdpHostSession) this.target);
                    }
                }
            }
            // In this mode, VM or Xen desktops always connect. Others connect only when not
            // stopped and the checkHost flag is set; otherwise they launch the RDP client.
            if (VpnState.isConnectedOrReconnecting()) {
                if (((RdpHostSession) this.target).isVmOrXenDesktop()) {
                    RdpHostSession.checkHostAndConnect((RdpHostSession) this.target);
                } else if (!((RdpHostSession) this.target).stopped && AppListState.getInstance().getConfigClient().checkHost) {
                    RdpHostSession.checkHostAndConnect((RdpHostSession) this.target);
                } else {
                    ((RdpHostSession) this.target).launchRdpClient();
                }
            }
            // The lock is the value of started read before it is reset. The catch branch repeats
            // the reset and then rethrows, so a failure anywhere above still leaves started false.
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
        // or the cast throws ClassCastException. Any other tag does nothing.
        switch (this.tag) {
            case 11: {
                ((AddCertActivity) this.target).installButton.setTag(Boolean.TRUE);
                return;
            }
            case 12: {
                AddCertActivity activity = ((PkcsInstallTask) this.target).activity;
                int defaultValue = AddCertActivity.DEFAULT_VALUE;
                // Returns only when the activity is finishing and also inactive; a finishing but
                // still active activity gets the dialog.
                if (activity.isFinishing() && !activity.active) {
                    return;
                }
                View view = View.inflate(activity, 2131493024, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(2131886538));
                builder.setView(view);
                builder.setCancelable(false);
                // The null listener here is replaced at the button below. A listener set on the
                // button after show() bypasses the builder's handler, which would close the dialog
                // on every click. ConfirmClickListener receives the dialog and the inflated view
                // instead.
                builder.setPositiveButton(2131886561, null);
                builder.setNegativeButton(2131886190, new CertDialogClickListener(activity, 1));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // -1 is DialogInterface.BUTTON_POSITIVE. getButton only works after show(), so
                // this call must stay after it.
                View button = alertDialog.getButton(-1);
                if (button == null) return;
                button.setOnClickListener(new ConfirmClickListener(activity, view, alertDialog, 0));
                return;
            }
            case 19: {
                FirstActivity activity = (FirstActivity) this.target;
                Intent intent = new Intent(activity, PortalList.class);
                // Finishing FirstActivity after the start takes it off the back stack, so Back
                // from PortalList does not return to it.
                activity.startActivity(intent);
                activity.finish();
                return;
            }
            case 20: {
                // Startup housekeeping runs in this order: apply the stored log level, load
                // installed apps, trim logs, purge old icon-cache rows. An exception at any step
                // skips the remaining steps and is only printed.
                try {
                    ArrayMobileApp app = VpnState.applicationContext;
                    VpnState.setLogLevel(StorageManager.loggingInstance.getLogLevel());
                    AppHelper.cachedInstance.loadInstalledApps();
                    StorageManager.loggingInstance.removeExcessLogs();
                    IconCacheBrowser cache = IconCacheBrowser.getDatabaseInstance((BaseActivity) this.target);
                    Date date = new Date();
                    Locale locale = Locale.getDefault();
                    // The cutoff is the current time in yyyy-MM-dd HH:mm:ss, formatted in the
                    // default locale.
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
                SettingsFragment fragment = (SettingsFragment) this.target;
                // -1 is returned when no login method is stored.
                int loginMethod = ((SharedPreferences) TypedHolder.getInstance().target).getInt("SP_KEY_LOGIN_METHED", -1);
                // Only the codes 0, 1, 2, 3, 4, 8 and 10 keep the quick-login section. Any other
                // value, the unset -1 included, hides it (8 is View.GONE).
                if (loginMethod != 1 && loginMethod != 0 && loginMethod != 2 && loginMethod != 4 && loginMethod != 8 && loginMethod != 10 && loginMethod != 3) {
                    fragment.binding.quickLoginLayout.setVisibility(8);
                } else if (VpnState.currentAccount != null) {
                    fragment.binding.fingerSwitch.setChecked(TypedHolder.getInstance().getBooleanPref("IS_START_FINGER_LOGIN" + VpnState.currentAccount.accountId));
                    fragment.binding.gestureSwitch.setChecked(TypedHolder.getInstance().getBooleanPref("IS_START_GESTURE_LOGIN" + VpnState.currentAccount.accountId));
                }
                return;
            }
            case 23: {
                // One tick of the resend countdown, run once per timer period. Starting at 3,
                // three runs show 3, 2 and 1, each lowering the count. The fourth run sees 0,
                // makes the view clickable again, hides the notice and cancels the timer.
                SmsInputDialog dialog = (SmsInputDialog) ((DelayedAction) this.target).target;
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
                    --dialog.countdownSeconds;
                }
                return;
            }
            case 24: {
                AppListState pending = (AppListState) this.target;
                ArrayList waiting = (ArrayList) pending.waitingDesktopApps;
                // A null or empty list makes this tick do nothing; the clearing below relies on
                // that guard.
                if (waiting != null && waiting.size() > 0) {
                    ArrayMobileApp app = VpnState.applicationContext;
                    // The first element of the returned array becomes ssoUserName. Reading index 1
                    // requires the array to hold at least two entries.
                    String[] ssoInfo = NativeLib.getSsoInfo(0);
                    pending.ssoUserName = ssoInfo[0];
                    String ssoExtra = ssoInfo[1];
                    ArrayList apps = (ArrayList) pending.waitingDesktopApps;
                    // The size is read once, so the loop covers the apps present at the start.
                    int size = apps.size();
                    int index = 0;
                    while (index < size) {
                        Object item = apps.get(index);
                        index++;
                        ((DesktopApp) item).loadServerInfo();
                    }
                    ((ArrayList) pending.waitingDesktopApps).clear();
                    // Emptying and then nulling the list makes a later run of this tag return at
                    // the guard above instead of loading the same apps again.
                    pending.waitingDesktopApps = null;
                }
                return;
            }
            case 25: {
                this.checkSession();
                return;
            }
            case 26: {
                Activity activity = (Activity) this.target;
                // A plain notice whose only button, with a null listener, just closes the dialog.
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
                // The list is filled while holding the StorageManager's monitor. It is then handed
                // to the activity's UI thread through BackgroundTask kind 10, even when a failure
                // left it empty or partial.
                ArrayList certInfos = new ArrayList<>();
                synchronized (storage) {
                    Cursor cursor = null;
                    try {
                        cursor = ((DatabaseHelper) storage.dataRoot).getWritableDatabase().rawQuery("SELECT * FROM certificate", null);
                        // moveToNext starts before the first row, so the loop visits every row
                        // exactly once.
                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                String string = cursor.getString(cursor.getColumnIndex("certalias"));
                                // Entries built here carry no certificate object, only the texts
                                // stored in the certificate table.
                                CertEntry certEntry = new CertEntry(string, null);
                                certEntry.issuer = cursor.getString(cursor.getColumnIndex("cert_issuer"));
                                certEntry.subject = cursor.getString(cursor.getColumnIndex("cert_subject"));
                                certEntry.expires = cursor.getString(cursor.getColumnIndex("cert_not_after"));
                                certInfos.add(certEntry);
                            }
                        }
                    }
                    catch (Exception exception) {
                        // A missing column or a failed query lands here: the error is logged and
                        // the rows already read are kept.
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
        }
    }
}
