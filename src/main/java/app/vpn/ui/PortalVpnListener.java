/*
 * Drives the account page through a VPN connection. onVpnConnecting disables the card form, shows
 * the stop control and spins the progress image, or shows a loading dialog when no card is set.
 * resetUi undoes that state. Failure handling picks an alert or a custom dialog by error code,
 * then resets the UI. Disconnecting clears the stored error. Connecting opens the main screen,
 * closes the portal list and stamps the matching account row with the connect time.
 */
package app.vpn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.account.AccountInfo;
import app.auth.VPNSdkData;
import download.cache.StorageManager;
import app.core2.DatabaseHelper;
import app.vpn.ipc.VerifyCertClickListener;
import common.ErrorInfo;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.portal.MainActivity;
import net.zenlevik.mobilenow.portal.PortalList;
import net.zenlevik.mobilenow.vpnview.VpnCallbackStub;
import net.zenlevik.mobilenow.R;
import vpn.sdk.VpnState;
import widget.LoadingDialog;

/**
 * Implementation of an interface to receive VPN status events.
 */
public final class PortalVpnListener extends VpnCallbackStub {
    // controller for the account page
    public final AccountPresenter owner;
    // state model of the account card, if one is shown
    public AccountCardModel panel;

    public PortalVpnListener(AccountPresenter presenter, PortalList portalList) {
        super(portalList);
        owner = presenter;
    }

    /**
     * Update UI elements and hide progress widget based on vpn connection result.
     */
    public final void resetUi() {
        AccountPresenter portal = owner;
        portal.pager.enableSwipe(true);
        // A shown card takes precedence, and the presenter's dialog is cancelled only when no card
        // model is set.
        if (null != panel) {
            // form state
            panel.connectEnabled = true;
            // Each field change is followed by its own notifyPropertyChanged so the bound views
            // pick up the new value.
            panel.notifyPropertyChanged(62);
            panel.cancelEnabled = true;
            panel.notifyPropertyChanged(40);
            panel.editEnabled = true;
            panel.notifyPropertyChanged(22);

            // progress view
            panel.connecting = false;
            panel.notifyPropertyChanged(8);
            panel.stopVisible = false;
            panel.notifyPropertyChanged(57);
            panel.cardBinding.progressImage.clearAnimation();
        } else if (null != portal.dialog) {
            portal.dialog.cancel();
        }
    }

    @Override
    public final void onVpnConnectFailed(int err) {
        super.onVpnConnectFailed(err);

        Activity target = activity;
        // errors are only reported when the activity is not an inactive portal list
        if (!(target instanceof PortalList) || ((PortalList) target).isStarted) {
            boolean cancelled = busy;
            if (!cancelled) {
                VPNSdkData sdkData = app.vpn.VpnState.vpnSdkData;
                // This early return still calls resetUi, so the card leaves the connecting state
                // as on the other paths.
                if (sdkData.loginMode == 1) {
                    showAlert(target.getString(R.string.error_title), target.getString(R.string.login_failed));
                    busy = false;
                    resetUi();
                    return;
                }
            }
            if (cancelled) {
                busy = false;
            } else if (41 != err && 60 != err) {
                if (err >= 67 && err <= 72) {
                    ArrayMobileApp context = VpnState.applicationContext;
                    if (err >= 0) {
                        ErrorInfo[] entries = ErrorInfo.entries;
                        if (err < entries.length) {
                            ErrorInfo vdi = entries[err];
                            String user   = vdi.title;
                            String domain = vdi.message;
                        }
                    }

                    // getErrorMessage returns a pair read as title at index 0 and message at index
                    // 1.
                    String[] msgs = VpnState.getErrorMessage(err);
                    showAlert(msgs[0], msgs[1]);
                }
                else if (err >= 73 && err <= 78) {
                    String[] msg = VpnState.getErrorMessage(err);
                    String   titleText = msg[0];
                    String   messageText = msg[1];
                    // The dialog is skipped if either text is empty or the activity is finishing,
                    // because a window cannot be shown on an activity that is going away.
                    if (!titleText.isEmpty() && !messageText.isEmpty() && !target.isFinishing()) {
                        dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog_cert_error, null);
                        titleView    = dialogLayout.findViewById(R.id.dialog_title);
                        messageView  = dialogLayout.findViewById(R.id.dialog_message);
                        checkBox     = dialogLayout.findViewById(R.id.cert_trust_check);
                        titleView.setText(titleText);
                        messageView.setText(messageText);
                        dialog = new AlertDialog.Builder(target).setView(dialogLayout).show();
                        View okButton       = dialog.findViewById(R.id.btn_ok);
                        View cancelButton   = dialog.findViewById(R.id.btn_cancel);
                        // Both buttons share VerifyCertClickListener, and the second argument, 0
                        // for OK and 1 for Cancel, distinguishes them.
                        okButton.setOnClickListener(new VerifyCertClickListener(this, 0));
                        cancelButton.setOnClickListener(new VerifyCertClickListener(this, 1));
                    }

                }
                else {
                    if (66 == err) {
                        // Code 66 adds a log line but is otherwise handled like any other unlisted
                        // code.
                        Log.e("VpnController", "Failed to create session in server side.");
                    }
                    String[] msg = VpnState.getErrorMessage(err);
                    showAlert(msg[0], msg[1]);
                }
            }
        }

        // Runs on every path that reaches here, even for a portal list that is not started. For
        // example, err 70 with busy false and loginMode not 1 shows the alert, then restores the
        // form.
        resetUi();
    }

    @Override
    public final void onVpnConnecting() {
        AccountPresenter portal = owner;
        PortalList target = portal.activity;
        // Paging stays locked while connecting and is unlocked again in resetUi.
        portal.pager.enableSwipe(false);
        if (null != panel) {
            // form state
            panel.connectEnabled = false;
            panel.notifyPropertyChanged(62);
            panel.cancelEnabled = false;
            panel.notifyPropertyChanged(40);
            panel.editEnabled = false;
            panel.notifyPropertyChanged(22);
            // progress view
            panel.connecting = true;
            panel.notifyPropertyChanged(8);
            panel.stopVisible = true;
            panel.notifyPropertyChanged(57);
            Animation anim = AnimationUtils.loadAnimation(target, R.anim.rotate_progress);
            panel.cardBinding.progressImage.startAnimation(anim);
        } else {
            // Without a card the loading dialog is created once, and later it is reshown only if
            // it is hidden.
            if (null == portal.dialog) {
                portal.dialog = LoadingDialog.create(target);
            } else if (!portal.dialog.isShowing()) {
                portal.dialog.show();
            }
        }
    }

    @Override
    public final void onVpnDisconnected(int err) {
        // Clears the pending flag and the shared SDK error state so a later attempt does not start
        // from a stale failure.
        connectPending = false;
        VPNSdkData sdkData = app.vpn.VpnState.vpnSdkData;
        sdkData.lastError = 0;
        sdkData.isFailed  = false;

        resetUi();
    }

    @Override
    public final void onVpnConnected() {
        connectPending = false;

        PortalList      target = owner.activity;
        MainActivity.launchMain(target, false);
        target.finish();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String     date   = format.format(Calendar.getInstance().getTime());
        StorageManager provider     = StorageManager.loggingInstance;
        AccountInfo    info = VpnState.currentAccount;
        // The key is the account address, or an empty string, plus a colon and the server URL, so
        // address a and URL u give a:u.
        String         host = (null != info && null != info.address) ? info.address : "";
        host = host + ":" + VpnState.getServerUrl();
        Log.i("Global", "updateAccount host: " + host);
        // Locking the shared logging StorageManager serializes this write with other code that
        // locks the same instance.
        synchronized (provider) {
            try {
                SQLiteDatabase db = ((DatabaseHelper) provider.dataRoot).getWritableDatabase();
                // The minute-precision timestamp replaces the alias of rows whose url equals the
                // key, and no match changes nothing.
                db.execSQL("UPDATE accounts SET alias= ? WHERE url= ?", new Object[]{date, host});
            } catch (Exception e) {
                // Database failures are only logged and do not undo the navigation already done.
                Log.e("Global", "updateAccount " + e.getMessage());
            }
        }
    }
}
