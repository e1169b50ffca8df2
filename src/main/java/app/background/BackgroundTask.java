package app.background;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebIconDatabase;
import android.widget.Toast;

import androidx.fragment.app.P_2;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.WeakHashMap;

import app.applist.NativeApp;
import app.applist.TimeSpan;
import app.cache.IconCacheBrowser;
import app.vpn.ipc.CertEntry;
import app.vpn.ipc.CertListAdapter;
import app.colors.FontRequestCallback;
import app.core2.AppHelper;
import app.core2.AppStoreDownloadThread;
import app.core2.BitmapManager;
import app.core2.CertStore;
import app.core2.DatabaseHelper;
import app.core2.VpnEventHandler;
import app.dispatch.DragHelper;
import app.dispatch.TaskRunner;
import download.cache.DataUtils;
import download.cache.DownloadRequest;
import download.cache.StorageManager;
import suggest.ThumbnailUris;
import app.vpn.ui.AppAlertDialogBuilder;
import app.util.FileUtils;
import views.ViewAnimationHelper;
import views.ViewCompatHelper;

import net.zenlevik.mobilenow.browser.AddCertActivity;
import net.zenlevik.mobilenow.browser.BrowserActivity;
import net.zenlevik.mobilenow.browser.BrowserHost;
import net.zenlevik.mobilenow.browser.DialogClickHandler;
import net.zenlevik.mobilenow.browser.NavigationBarBase;
import net.zenlevik.mobilenow.browser.TabTitleSource;
import net.zenlevik.mobilenow.vpnview.KeyManagerAct;

/**
 * A runnable whose work depends on type. Each type expects specific classes in payload and target,
 * and the casts below fail otherwise.
 */
public final class BackgroundTask implements Runnable {
    public final int type;
    public final Object payload;
    public final Object target;

    public BackgroundTask(int type, Object target, Object payload, boolean ignore) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    public BackgroundTask(Object payload, int type, Object target) {
        this.type = type;
        this.payload = payload;
        this.target = target;
    }

    public BackgroundTask(Object owner, Serializable payload, Object target, int type) {
        this.type = type;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Keeps the application context rather than the activity.
     */
    public BackgroundTask(BrowserActivity context, ArrayList keepIds) {
        this.type = 7;
        this.payload = context.getApplicationContext();
        this.target = keepIds;
    }

    public BackgroundTask(SwipeDismissBehavior swipeDismissBehavior, View child, boolean ignore) {
        this.type = 9;
        this.target = swipeDismissBehavior;
        this.payload = child;
    }

    @Override
    public final void run() {
        int type = this.type;
        Bitmap downloadBitmap = null;
        int i = 0;
        switch (type) {
            case 0:
                IconCacheBrowser holder = (IconCacheBrowser) this.payload;
                Typeface typeface = (Typeface) target;
                // Nothing is delivered when the holder has no callback.
                FontRequestCallback callback = (FontRequestCallback) holder.target;
                if (callback != null) {
                    callback.onFontRetrieved(typeface);
                    return;
                }
                return;
            case 1:
                ((FontCallbackWrapper) this.payload).accept(target);
                return;
            case 2:
                NativeApp app = (NativeApp) payload;
                // An installStatus of 1 skips the download entirely.
                if (1 == app.installStatus) {
                    return;
                }
                AppHelper appHelper = (AppHelper) target;
                appHelper.getClass();
                TimeSpan downloadState;
                synchronized (app) {
                    downloadState = app.downloadState;
                }
                int fetch;
                // Without a stored state, or when its status is not resumable, a fresh download is
                // started. Otherwise the existing record is reused below.
                if (downloadState == null || !DataUtils.isResumableStatus(downloadState.count)) {
                    String url = app.fileUrl;
                    // A null or empty URL does nothing.
                    if (url != null && url.length() != 0) {
                        Uri uri = Uri.parse(app.fileUrl);
                        DownloadRequest request = null;
                        try {
                            request = new DownloadRequest(uri);
                        } catch (IllegalArgumentException ignored) {
                            // A URI that DownloadRequest rejects shows a toast and aborts.
                            Toast.makeText((Context) appHelper.first, 2131886191, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            request.title = app.name;
                            request.mimeType = "application/octet-stream";
                            // Random file name: the first 8 characters of a UUID plus ".apk", for
                            // example "3f2a9c1b.apk".
                            request.setDestinationName(UUID.randomUUID().toString().substring(0, 8) + ".apk");
                            // Read after setDestinationName, which sets destinationUri.
                            app.uri = request.destinationUri;
                            request.addRequestHeader("User-Agent", "MotionPro/Android");
                            request.allowedNetworkTypes = 2;
                            request.allowedOverRoaming = false;
                            request.visibleInDownloadsUi = true;

                            AppStoreDownloadThread downloadThread =
                                    new AppStoreDownloadThread(appHelper, request, app);
                            downloadThread.start();
                        } catch (Exception e) {
                            Log.e("AppStoreManager", "innerDownloadApp " + e.getMessage());
                        }
                    }

                    return;
                }

                // A download record already exists: look it up and mark it pending again.
                synchronized (appHelper) {
                    SQLiteDatabase readable =
                            ((DatabaseHelper) appHelper.second).getReadableDatabase();
                    Cursor cursorQuery =
                            readable.rawQuery(
                                    "select * from downloadings where app_id = ?",
                                    new String[]{String.valueOf(app.packageName)});
                    if (cursorQuery != null) {
                        try {
                            if (cursorQuery.moveToFirst()) {
                                fetch = cursorQuery.getInt(cursorQuery.getColumnIndex("download_id"));
                                // The stored state is replaced under the app's lock, the same lock
                                // used when reading it above.
                                TimeSpan timeSpan = new TimeSpan(fetch, app.fileSize);
                                synchronized (app) {
                                    app.downloadState = timeSpan;
                                }
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("status", 190);
                                ((Context) appHelper.first)
                                        .getContentResolver()
                                        .update(DataUtils.contentUri, contentValues, "_id=?", new String[]{String.valueOf(fetch)});
                            }
                        } finally {
                            // The cursor is closed even if reading or updating throws.
                            cursorQuery.close();
                        }
                    }
                }

                return;
            case 3:
                Message message = new Message();
                String text = (String) this.payload;
                try {
                    downloadBitmap = BitmapManager.downloadBitmap(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                message.obj = downloadBitmap;
                ((VpnEventHandler) this.target).sendMessage(message);
                return;
            case 4:
                ArrayList arrayList = (ArrayList) this.payload;
                P_2 operation = (P_2) this.target;
                // Removing first ensures the state is applied at most once per operation.
                if (arrayList.contains(operation)) {
                    arrayList.remove(operation);
                    FileUtils.applyState(operation.c.F, operation.a);
                    return;
                }
                return;
            case 5:
                AppAlertDialogBuilder AppAlertDialogBuilder =
                        new AppAlertDialogBuilder((AddCertActivity) this.target);
                AppAlertDialogBuilder.setTitle(2131886331);
                AppAlertDialogBuilder.setMessage((String) this.payload);
                ((androidx.appcompat.app.c) AppAlertDialogBuilder.params).a = false;
                AppAlertDialogBuilder.setPositiveButton(2131886561, new DialogClickHandler(0, this));
                AppAlertDialogBuilder.show();
                return;
            case 6:
                ((WebIconDatabase) this.payload)
                        .open(((BrowserHost) this.target).context.getDir("icons", 0).getPath());
                return;
            case 7:
                ContentResolver contentResolver =
                        ((Context) this.payload).getContentResolver();
                List list = (List) this.target;
                Uri thumbnailUri = ThumbnailUris.thumbnailUri;
                // A null or empty keep list deletes every thumbnail.
                if (list != null && list.size() != 0) {
                    int size = list.size();
                    // Example: ids [4, 9, 12] give "_id not in (4,9,12)". Ids are inserted with
                    // toString, unquoted, so they must be numeric.
                    StringBuilder sb = new StringBuilder("_id not in");
                    sb.append(" (");
                    while (i < size) {
                        sb.append(list.get(i));
                        if (i < size - 1) {
                            sb.append(",");
                        }
                        i++;
                    }
                    StringBuilder sbAppend = sb.append(")");
                    contentResolver.delete(thumbnailUri, sbAppend.toString(), null);
                } else {
                    contentResolver.delete(thumbnailUri, null, null);
                }
                return;
            case 8:
                NavigationBarBase navigationBarBase = (NavigationBarBase) this.target;
                // Focus is cleared before the title is set. A null payload leaves the title
                // unchanged.
                navigationBarBase.clearFocus();
                TabTitleSource titleSource = (TabTitleSource) this.payload;
                if (titleSource != null) {
                    navigationBarBase.setDisplayTitle(titleSource.getTitle());
                    return;
                }
                return;
            case 9:
                // Re-post on the next animation frame while the drag helper is still settling.
                DragHelper dragHelper = ((SwipeDismissBehavior) this.target).a;
                // Re-posting stops once the helper is gone or settling reports false.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    View view = (View) this.payload;
                    WeakHashMap weakHashMap = ViewCompatHelper.viewMap;
                    ViewAnimationHelper.postOnAnimation(view, this);
                    return;
                }
                return;
            default:
                KeyManagerAct keyManagerAct =
                        (KeyManagerAct) ((TaskRunner) this.target).target;
                CertListAdapter certListAdapter = keyManagerAct.vpnHelper;
                ArrayList<CertEntry> arrayList2 = (ArrayList) this.payload;
                // The adapter is refilled in reverse order under its lock. For example, [A, B, C]
                // becomes [C, B, A].
                synchronized (certListAdapter) {
                    certListAdapter.entries.clear();
                    for (int i2 = arrayList2.size() - 1; i2 >= 0; i2--) {
                        CertEntry entry = arrayList2.get(i2);
                        certListAdapter.entries.add(entry);
                    }
                }

                // Drop the selected alias when its certificate file no longer exists.
                KeyManagerAct keyManagerAct2 =
                        (KeyManagerAct) ((TaskRunner) target).target;
                CertStore certStore = keyManagerAct2.keyStore;
                String str2 = keyManagerAct2.alias;
                StorageManager certStorage = (StorageManager) certStore.storage;
                // A null or empty alias skips the file check.
                if (str2 != null && str2.length() > 0) {
                    String certFile = certStorage.getCertFile(str2);

                    File file = new File(FileUtils.concat(new StringBuilder(), (String) certStore.certDir, certFile));

                    if (!file.exists()) {
                        Log.e(
                                "KeyManager", "deleteAliasIfCertNotExist alias " + str2 + " file " + certFile);
                        // After deleting the missing certificate, the adapter is rebound without
                        // marking any selection.
                        certStorage.deleteCertificate(str2);
                        KeyManagerAct keyManagerAct3 =
                                (KeyManagerAct) ((TaskRunner) target).target;
                        keyManagerAct3.keyList.setAdapter(keyManagerAct3.vpnHelper);
                        return;
                    }
                }
                KeyManagerAct keyManagerAct4 =
                        (KeyManagerAct) ((TaskRunner) target).target;
                CertListAdapter certListAdapter2 = keyManagerAct4.vpnHelper;
                String str = keyManagerAct4.alias;
                synchronized (certListAdapter2) {
                    while (i < certListAdapter2.entries.size()) {
                        CertEntry certEntry = (CertEntry) certListAdapter2.entries.get(i);
                        // Every entry with a matching alias is marked. A null alias matches none.
                        if (certEntry.alias.equals(str)) {
                            ((CertEntry) certListAdapter2.entries.get(i)).selected = true;
                        }
                        i++;
                    }
                }
                KeyManagerAct keyManagerAct5 =
                        (KeyManagerAct) ((TaskRunner) target).target;
                keyManagerAct5.keyList.setAdapter(keyManagerAct5.vpnHelper);
        }
    }
}
