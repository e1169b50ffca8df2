/*
 * Serves several unrelated roles through one object whose target field holds the role's data. It
 * reads and prunes an SQLite table named iconCache, writes stored icon bytes to a stream, combines
 * the results of a list of rule actions, and reacts to a VPN switch by setting a gateway mode and
 * either connecting or restarting a status thread. It also marks a login password as changed, and
 * shows a notice dialog that replaces the previous one. Static factories create the table,
 * database and plain instances lazily and keep each in its own static field.
 */
package app.cache;

import app.click.CloseClickListener;
import app.colors.TypedRecord;

import app.core.AppUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.http.SslError;
import app.vpn.EngineSession;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.applist.AppListState;
import androidx.databinding.adapters.TextViewBindingAdapter;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import kotlin.jvm.internal.Intrinsics;

import net.zenlevik.mobilenow.portal.ShSwitchView;
import net.zenlevik.mobilenow.R;

import download.cache.StorageManager;

import app.vpn.ui.VpnFragment;
import app.vpn.ui.SwitchToggleListener;
import app.vpn.ui.LoginFormState;

import app.rules.RuleGroupAction;
import app.rules.RuleSet;
import app.rules.RuleContext;
import app.rules.Evaluator;

import app.core2.DatabaseHelper;
import app.vpn.VpnState;
import app.vpn.VpnStatusTask;
import app.auth.VPNSdkData;

/**
 * Each instance plays one role chosen by its constructor, and target holds the object for that
 * role: a Hashtable for kind 18, a DatabaseHelper for kind 5. Each method casts target to the
 * type it expects, so calling a
 * method of another role throws ClassCastException.
 */
public final class IconCacheBrowser implements SwitchToggleListener, Evaluator, TextViewBindingAdapter.OnTextChanged {
    /**
     * getInstance reads this outside its lock, so it is volatile; a thread that sees it non-null
     * also sees the fully constructed object.
     */
    public static volatile IconCacheBrowser sharedInstance = null;
    /**
     * Filled on the first getTableInstance call with a kind 18 instance wrapping a new Hashtable.
     */
    public static IconCacheBrowser instance = null;
    /**
     * Keeps the DatabaseHelper built from the Context passed to the first getDatabaseInstance
     * call.
     */
    public static IconCacheBrowser databaseInstance = null;
    /**
     * Among the instance methods only showDialog reassigns this; the others cast it and read it.
     */
    public Object target;
    public final int kind;

    public IconCacheBrowser(int kind) {
        this.kind = kind;
    }

    /**
     * Returns true when newDateStr is at least 14 days after oldDate, with both strings in the
     * yyyy-MM-dd HH:mm:ss pattern.
     */
    public static boolean isOlderThanTwoWeeks(String newDateStr, String oldDate) {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable parse state,
        // and this static method can be reached from any caller.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date newDate = dateFormat.parse(newDateStr);
            Date oldDateTime = dateFormat.parse(oldDate);

            long diffInMillis = newDate.getTime() - oldDateTime.getTime();
            // 14 days is 1,209,600,000 ms, which still fits in an int before it is widened to
            // long.
            long twoWeeksInMillis = 14 * 24 * 60 * 60 * 1000;

            // The difference is signed, so an oldDate later than newDateStr gives false. Dates
            // exactly 14 days apart give true, and 13 days 23 hours apart give false.
            return diffInMillis >= twoWeeksInMillis;
        } catch (Exception e) {
            e.printStackTrace();
            // A null string or one that fails to parse also yields false, so callers treat bad
            // input as not old.
            return false;
        }
    }

    /**
     * Builds the kind 18 instance only on the first call and returns that same object afterwards.
     */
    public static IconCacheBrowser getTableInstance() {
        if (instance == null) {
            IconCacheBrowser browser = new IconCacheBrowser(18);
            browser.target = new Hashtable();
            instance = browser;
        }
        return instance;
    }

    /**
     * Only the first call uses context; later calls return the stored instance whatever context
     * they pass.
     */
    public static IconCacheBrowser getDatabaseInstance(Context context) {
        if (databaseInstance == null) {
            IconCacheBrowser browser = new IconCacheBrowser(5);
            browser.target = new DatabaseHelper(context);
            databaseInstance = browser;
        }
        return databaseInstance;
    }


    public IconCacheBrowser(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }


    /**
     * Returns the blob and last-update text stored for iconPackage, or null when there is no such
     * row.
     */
    public final TypedRecord loadIconCache(String iconPackage) {
        DatabaseHelper databaseHelper = (DatabaseHelper) this.target;
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        if (db != null) {
            // The package name is bound as a query parameter rather than spliced into the SQL
            // text.
            android.database.Cursor cursor = db.rawQuery("SELECT * FROM iconCache WHERE iconPackage=?", new String[]{String.valueOf(iconPackage)});
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    TypedRecord result = new TypedRecord(7, false);
                    // Only the first matching row is read; any further rows with the same
                    // iconPackage are ignored.
                    cursor.moveToFirst();

                    byte[] blob = cursor.getBlob(cursor.getColumnIndex("iconBlob"));
                    String lastUpdate = cursor.getString(cursor.getColumnIndex("iconlastupdate"));

                    result.blob = blob;
                    result.lastUpdate = lastUpdate;
                    cursor.close();
                    return result;
                }
                cursor.close();
            }
        }
        // null covers all three failures: no database, no cursor, and no matching row.
        return null;
    }


    public final Bitmap getFavicon() {
        return null;

    }

    public final boolean onKeyUp(KeyEvent keyEvent) {
        return false;
    }

    public final boolean onKeyDown(KeyEvent keyEvent) {
        return false;
    }

    public final boolean isEmpty() {
        return false;
    }

    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    }

    public void onReceiveValue(ValueCallback valueCallback) {
    }

    public final View getView() {
        return null;
    }

    public final boolean isCustomViewShowing() {
        return false;
    }

    public void onHidePopup() {
    }

    public final void onRefresh() {
    }

    public final Activity getActivity() {
        return null;
    }

    /**
     * Writes the byte array stored under key str in the map held by target. The stream is neither
     * flushed nor closed here.
     */
    public void writeIcon(OutputStream outputStream, String str) throws IOException {
        HashMap hashMap = (HashMap) this.target;
        outputStream.write((byte[]) hashMap.get(str));
    }

    /**
     * Uses double-checked locking, so the lock is taken only while sharedInstance is still null.
     */
    public static IconCacheBrowser getInstance() {
        if (sharedInstance == null) {
            synchronized (IconCacheBrowser.class) {
                // This second check inside the lock stops a thread that waited on the lock from
                // replacing an instance another thread just created.
                if (sharedInstance == null) {
                    sharedInstance = new IconCacheBrowser(0);
                }
            }
        }
        return sharedInstance;
    }


    @Override
    public int evaluate(RuleContext context, StorageManager manager, Context androidContext) {
        // ORs together the result bits of each action in list order.
        ArrayList<RuleGroupAction> actions = ((RuleSet) this.target).actions;
        int actionCount = actions.size();
        int resultMask = 0;
        for (int index = 0; index < actionCount; ++index) {
            RuleGroupAction action = actions.get(index);
            resultMask |= action.evaluate(context, manager, androidContext);
            // The loop stops as soon as bit 1 or bit 2 is set, skipping later actions. For
            // example, results 4, 2 and 1 give mask 4, then 6, and the method returns 6 without
            // running the third action.
            if ((resultMask & 1) != 0 || (resultMask & 2) != 0) break;
        }
        return resultMask;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        LoginFormState state = (LoginFormState) this.target;
        // The password attribute is marked changed only when the text differs from its configured
        // value, and with no attribute nothing changes. charSequence must not be null.
        if (state.passwordAttribute != null && !charSequence.toString().equals(state.passwordAttribute.value)) {
            state.passwordAttribute.changed = true;
        }
    }


    public final Context getContext() {
        return (Context) this.target;
    }

    @Override
    public final void onSwitchToggled(ShSwitchView switchView, boolean isOn) {
        String currentVpnType;
        // The enabled check and the disable happen under one lock on the switch view, so two
        // toggles arriving together cannot both pass. This method does not re-enable the switch.
        synchronized (((VpnFragment) this.target).connectionViewModel.binding.switchView) {
            if (!((VpnFragment) this.target).connectionViewModel.binding.switchView.isEnabled()) {
                return;
            }
            ((VpnFragment) this.target).connectionViewModel.binding.switchView.setEnabled(false);
        }
        currentVpnType = "currentVpnType==" + ((VpnFragment) this.target).pendingMode;
        if (AppUtils.loggingEnabled) {
            String str = "mylog";
            if (currentVpnType == null) {
                currentVpnType = "";
            }
            Log.d(str, currentVpnType);
        }
        // Mode 1 calls connectVpn(false) with AppListState.getInstance().gatewayMode set to 1, and any other mode calls
        // connectVpn(true) with 2. When the switch is not connected, both set 3 and restart the
        // status thread instead.
        if (((VpnFragment) this.target).pendingMode == 1) {
            if (((VpnFragment) this.target).connectionViewModel.binding.switchView.isChecked()) {
                AppListState.getInstance().gatewayMode = 1;
                VpnState.getSdkData().mIsManuallyStartL3Vpn = true;
                VpnState.connectVpn(false);
                return;
            }

            AppListState.getInstance().gatewayMode = 3;
            EngineSession.stoppedByUser = 1;

            VPNSdkData vpnSdkData = VpnState.vpnSdkData;
            // A missing sdkData ends in an UninitializedPropertyAccessException.
            if (vpnSdkData == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
                // throw null only satisfies the compiler; the Intrinsics call above always throws.
                throw null;
            }

            // With mStatus 0 the method ends after setting the gateway mode and stoppedByUser, and
            // starts no thread.
            if (vpnSdkData.mStatus != 0) {
                // Stop both worker threads before starting a new status task
                Thread thread1 = EngineSession.stopThread;
                if (thread1 != null) {
                    // Interrupt then join makes the calling thread wait until the old thread has
                    // finished, so it cannot overlap the new status task.
                    thread1.interrupt();
                    try {
                        thread1.join();
                    } catch (InterruptedException e) {
                        // An interrupted join is only logged; the field is still cleared and the
                        // new task still starts.
                        e.printStackTrace();
                    }
                    EngineSession.stopThread = null;
                }


                Thread thread2 = EngineSession.connectThread;
                if (thread2 != null) {
                    thread2.interrupt();
                    try {
                        thread2.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    EngineSession.connectThread = null;
                }


                // The new task is stored in stopThread, so the next toggle interrupts and joins it
                // like any earlier one.
                EngineSession.stopThread = new Thread(new VpnStatusTask(1));
                EngineSession.stopThread.start();
            }
        } else {
            if (((VpnFragment) this.target).connectionViewModel.binding.switchView.isChecked()) {
                AppListState.getInstance().gatewayMode = 2;
                VpnState.getSdkData().mIsManuallyStartL3Vpn = true;
                VpnState.connectVpn(true);
                return;
            }
            AppListState.getInstance().gatewayMode = 3;
            EngineSession.stoppedByUser = 1;

            VPNSdkData vpnSdkData = VpnState.vpnSdkData;
            if (vpnSdkData == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vpnSdkData");
                throw null;
            }

            if (vpnSdkData.mStatus != 0) {


                Thread thread1 = EngineSession.stopThread;
                if (thread1 != null) {
                    thread1.interrupt();
                    try {
                        thread1.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    EngineSession.stopThread = null;
                }

                Thread thread2 = EngineSession.connectThread;
                if (thread2 != null) {
                    thread2.interrupt();
                    try {
                        thread2.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    EngineSession.connectThread = null;
                }


                EngineSession.stopThread = new Thread(new VpnStatusTask(1));
                EngineSession.stopThread.start();
            }

        }
    }

    /**
     * Shows a non-cancelable notice, first dismissing any dialog that a previous call left in
     * target.
     */
    public final void showDialog(Context dialogContext, String dialogTitle, String dialogMessage, String buttonText) {
        try {
            if (this.target != null && ((AlertDialog) this.target).isShowing()) {
                ((AlertDialog) this.target).dismiss();
            }
        } catch (Exception dismissError) {

        } finally {
            // target is cleared in finally even when dismiss throws, so a dialog that failed to
            // close is not dismissed again on a later call.
            this.target = null;
        }
        LayoutInflater inflater = (LayoutInflater) dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog_notice, null, false);
        TextView titleView = dialogLayout.findViewById(R.id.dialog_title);
        TextView messageView = dialogLayout.findViewById(R.id.dialog_message);
        // A null or empty title leaves the title text from the layout.
        if (!TextUtils.isEmpty(dialogTitle)) {
            titleView.setText(dialogTitle);
        }
        // A newline is appended, and a null message shows as the text null followed by that
        // newline.
        messageView.setText(dialogMessage + "\n");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(dialogContext, R.style.NoticeDialogTheme);
        // show() builds and displays the dialog, and storing the result lets the next call dismiss
        // it.
        this.target = dialogBuilder.setView(dialogLayout).show();
        ((AlertDialog) this.target).setCancelable(false);
        TextView buttonView = ((AlertDialog) this.target).findViewById(R.id.btn_ok);
        if (!TextUtils.isEmpty(buttonText)) {
            buttonView.setText(buttonText);
        }
        // The listener receives this instance, and through it the dialog now held in target.
        buttonView.setOnClickListener(new CloseClickListener(6, this));

    }

    /**
     * Removes iconCache rows whose inserttime is at least 14 days before timeStamp, which must use
     * the yyyy-MM-dd HH:mm:ss pattern.
     */
    public final void deleteOldEntries(String timeStamp) {
        DatabaseHelper databaseHelper = (DatabaseHelper) this.target;
        Cursor cursor = null;
        ArrayList<String> timeList = new ArrayList<>();
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            if (db != null) {
                // Every row is scanned, and the age test runs in Java through isOlderThanTwoWeeks.
                // An inserttime value that does not parse is therefore kept.
                cursor = db.rawQuery("SELECT * FROM iconCache", null);
                while (cursor.moveToNext()) {
                    String oldTime = cursor.getString(cursor.getColumnIndex("inserttime"));
                    // Blank timestamps are skipped, so those rows are never deleted.
                    if(!AppUtils.isBlank(oldTime)) {
                        if (isOlderThanTwoWeeks(timeStamp, oldTime))
                            timeList.add(oldTime);
                    }
                }
            }

        } catch (Exception e) {
            // An error partway through the scan keeps the timestamps already collected, and the
            // second pass still deletes them.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Deletion starts only after the cursor is closed, so no rows are removed while the scan
        // is still reading the table.
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            if (db != null) {
                if (timeList.size() > 0) {
                    for (int i = 0; i < timeList.size(); i++) {
                        String formatted = timeList.get(i);
                        // Rows are deleted by timestamp value, so every row sharing that
                        // inserttime is removed at once. A repeated value in timeList then matches
                        // no further rows.
                        db.delete("iconCache", "inserttime=?", new String[]{formatted});
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
