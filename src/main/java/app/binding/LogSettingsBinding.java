/*
 * Binds the log settings screen to a LogFlags model whose enabled flag switches the screen between
 * two sets of visible rows. The constructor maps twelve view slots, passes slot 9 to ListBinding
 * as the list view, keeps eight rows and texts as fields and creates five ClickListeners. onClick
 * turns row clicks into model changes, a saved log level, closing the activity, or a share intent
 * for the zipped logs. Model changes then reach onFieldChange as dirty bits, and executeBindings
 * redraws only the views those bits cover.
 */
package app.binding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import app.core2.DatabaseHelper;
import app.permission.CrashLogHandler;
import app.vpn.ui.LogFlags;
import callback.ClickHandler;
import callback.ClickListener;
import download.cache.StorageManager;
import net.zenlevik.mobilenow.R;
import net.zenlevik.mobilenow.portal.LogActivity;
import net.zenlevik.mobilenow.portal.ShSwitchView;
import vpn.sdk.VpnState;

public final class LogSettingsBinding extends ListBinding implements ClickHandler {
    public static final SparseIntArray idToVisibility;
    /**
     * Bits of pending updates: 1 model, 2 enabled (property 35), 4 property 38, 8 first bind.
     * Every access holds synchronized(this).
     */
    public long dirtyFlags = -1;
    public final LinearLayout dumpRow;
    public final ClickListener dumpListener;
    public final RelativeLayout clearRow;
    public final ClickListener clearListener;
    public final ClickListener levelListener;
    public final LinearLayout sendRow;
    public final ClickListener sendListener;
    public final LinearLayout shareRow;
    public final ClickListener shareListener;
    public final TextView logSummary;
    public final TextView logTitle;
    public final RelativeLayout verboseRow;
    public final LinearLayout levelRow;

    public LogSettingsBinding(View root) {
        // Twelve slots; slots 10 and 11 are placed through idToVisibility.
        this(root, mapBindings(null, root, 12, null, idToVisibility));
    }

    private LogSettingsBinding(View root, Object[] bindings) {
        // Slot 9 must be a ListView, because ListBinding stores it as listView before any field
        // here is set.
        super(root, (ListView) bindings[9]);
        ImageView imageView = (ImageView) bindings[11];
        ShSwitchView shSwitchView = (ShSwitchView) bindings[10];
        this.listView.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.dumpRow = (LinearLayout) bindings[1];
        this.dumpRow.setTag(null);
        this.levelRow = (LinearLayout) bindings[2];
        this.levelRow.setTag(null);
        this.sendRow = (LinearLayout) bindings[3];
        this.sendRow.setTag(null);
        this.logTitle = (TextView) bindings[4];
        this.logTitle.setTag(null);
        this.shareRow = (LinearLayout) bindings[5];
        this.shareRow.setTag(null);
        this.clearRow = (RelativeLayout) bindings[6];
        this.clearRow.setTag(null);
        this.logSummary = (TextView) bindings[7];
        this.logSummary.setTag(null);
        this.verboseRow = (RelativeLayout) bindings[8];
        this.verboseRow.setTag(null);
        setRootTag(root);
        // The ids come back as onClick's i: 1 dump, 2 level, 3 send, 4 clear, 5 share.
        // executeBindings attaches the share listener to verboseRow.
        this.clearListener = new ClickListener(this, 4);
        this.shareListener = new ClickListener(this, 5);
        this.levelListener = new ClickListener(this, 2);
        this.sendListener = new ClickListener(this, 3);
        this.dumpListener = new ClickListener(this, 1);
        synchronized(this) {
            // Only the first-bind bit is set, so the first pass writes visibility, listeners and
            // the summary.
            this.dirtyFlags = 8;
        }
        requestRebind();
    }

    static {
        // Static init runs before any instance is built, so this map is ready for the
        // constructor's mapBindings call even though it appears below it.
        SparseIntArray sparseIntArray = new SparseIntArray();
        idToVisibility = sparseIntArray;
        sparseIntArray.put(R.id.verbose_logging, 10);
        idToVisibility.put(R.id.ic_share, 11);
    }

    @Override
    public void onClick(View view, int i) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i == 5) {
                            LogFlags logFlags = this.model;
                            if (logFlags != null) {
                                CrashLogHandler instance = CrashLogHandler.instance;
                                LogActivity logActivity = logFlags.activity;
                                if (logActivity.isOpen) {
                                    instance.saveAndZipLogs();
                                } else {
                                    instance.saveAndZipLogs();
                                }
                                Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(268435456);
                                intent.putExtra("android.intent.extra.EMAIL", new String[]{""});
                                StringBuilder sb = new StringBuilder();
                                Context context = instance.context;
                                sb.append(context.getString(R.string.email_subject));
                                String versionName = "";
                                try {
                                    // The subject is the email_subject string followed by the
                                    // app's version name. If the package lookup fails, the
                                    // exception is logged and the default value is appended.
                                    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384).versionName;
                                } catch (PackageManager.NameNotFoundException e) {
                                    Log.i("ArrayExceptionHandler", "Cannot found version name.");
                                    e.printStackTrace();
                                }
                                sb.append(versionName);
                                intent.putExtra("android.intent.extra.SUBJECT", sb.toString());
                                ArrayList arrayList = new ArrayList();
                                // arraylog.zip is attached through the app's FileProvider
                                // authority only when getLogFile returns a file; otherwise the
                                // stream list is sent empty.
                                File logFile = instance.getLogFile("arraylog.zip");
                                if (logFile != null) {
                                    arrayList.add(FileProvider.getUriForFile(logActivity, "net.zenlevik.mobilenow.fileprovider", logFile));
                                }
                                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList);
                                intent.setType("text/plain");
                                // A chooser lets the user pick the app that receives the logs.
                                logActivity.startActivity(Intent.createChooser(intent, logActivity.getString(R.string.share_title)));
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // Clear (id 4) switches to the editing layout and puts the activity's log
                    // adapter into the list.
                    LogFlags logFlags2 = this.model;
                    if (logFlags2 != null) {
                        logFlags2.enabled = true;
                        // Property 35 is the id that onFieldChange turns into bit 2, and bit 2
                        // drives the visibility block in executeBindings.
                        logFlags2.notifyPropertyChanged(35);
                        LogActivity logActivity2 = logFlags2.activity;
                        logActivity2.binding.listView.setAdapter(logActivity2.logAdapter);
                        return;
                    }
                    return;
                }
                LogFlags logFlags3 = this.model;
                if (logFlags3 != null) {
                    StorageManager storage = StorageManager.instance;
                    // Send (id 3) saves the level currently picked in the activity.
                    int chosenLevel = logFlags3.activity.logLevel;
                    // Locking on the storage object changes its cached logLevel and the settings
                    // row together. A database failure is only logged, and VpnState still receives
                    // the new level below.
                    synchronized(storage) {
                        try {
                            DatabaseHelper databaseHelper = (DatabaseHelper) storage.dataRoot;
                            SQLiteDatabase db = databaseHelper.getWritableDatabase();
                            storage.logLevel = chosenLevel;
                            db.execSQL("UPDATE settings SET loglevel=" + chosenLevel);
                        } catch (Exception e2) {
                            Log.e("Global", "setLogLevel " + e2.getMessage());
                        }
                    }
                    VpnState.setLogLevel(logFlags3.activity.logLevel);
                    logFlags3.enabled = false;
                    logFlags3.notifyPropertyChanged(35);
                    return;
                }
                return;
            }
            // Level (id 2) leaves editing and resets the activity's pick to the stored level, so
            // an unsaved choice is dropped.
            LogFlags logFlags4 = this.model;
            if (logFlags4 != null) {
                logFlags4.enabled = false;
                logFlags4.notifyPropertyChanged(35);
                logFlags4.activity.logLevel = StorageManager.instance.getLogLevel();
                return;
            }
            return;
        }
        // Dump (id 1) closes the activity.
        LogFlags logFlags5 = this.model;
        if (logFlags5 != null) {
            logFlags5.activity.finish();
        }
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized(this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LogFlags logFlags = this.model;
        int i = 0;
        int normalRowsVisibility = 0;
        String summary = null;
        // 15 covers all bits. 11 means model, enabled or first bind, and 13 means model, property
        // 38 or first bind.
        if ((flags & 15) != 0) {
            if ((flags & 13) != 0 && logFlags != null) {
                // A non-null model gets a fixed summary text; with a null model the summary stays
                // null.
                summary = "";
            }
            if ((flags & 11) != 0) {
                boolean editing = false;
                if (logFlags != null) {
                    editing = logFlags.enabled;
                }
                if ((flags & 11) != 0) {
                    flags |= editing ? 160 : 80;
                }
                // While editing, dumpRow and shareRow are gone (8) and listView, levelRow and
                // logTitle show (0); otherwise it is the reverse. A null model counts as not
                // editing. Example: enabled true gives normalRowsVisibility 8 and i 0.
                normalRowsVisibility = editing ? 8 : 0;
                if (!editing) {
                    i = 8;
                }
            }
        }
        if ((flags & 11) != 0) {
            this.listView.setVisibility(i);
            this.dumpRow.setVisibility(normalRowsVisibility);
            this.levelRow.setVisibility(i);
            this.logTitle.setVisibility(i);
            this.shareRow.setVisibility(normalRowsVisibility);
        }
        // Bit 8 is only set by the constructor, so the listeners are wired on the first bind.
        if ((flags & 8) != 0) {
            this.dumpRow.setOnClickListener(this.dumpListener);
            this.levelRow.setOnClickListener(this.levelListener);
            this.sendRow.setOnClickListener(this.sendListener);
            this.clearRow.setOnClickListener(this.clearListener);
            this.verboseRow.setOnClickListener(this.shareListener);
        }
        if ((flags & 13) != 0) {
            TextViewBindingAdapter.setText(this.logSummary, summary);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Pending while any bit is set, including the first-bind bit.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean onFieldChange(int localField, Object obj, int i) {
        LogFlags logFlags = (LogFlags) obj;
        boolean known;
        // Each observed property id marks its own dirty bit.
        switch (i) {
            // Id 0 is the model itself. Ids 35 and 38 are its properties behind masks 11 and 13 in
            // executeBindings.
            case 0:
                synchronized(this) {
                    this.dirtyFlags |= 1;
                }
                known = true;
                break;
            case 35:
                synchronized(this) {
                    this.dirtyFlags |= 2;
                }
                known = true;
                break;
            case 38:
                synchronized(this) {
                    this.dirtyFlags |= 4;
                }
                known = true;
                break;
            // Any other id leaves the flags as they are and returns false.
            default:
                known = false;
                break;
        }
        if (known) {
            return true;
        }
        return false;
    }
}
