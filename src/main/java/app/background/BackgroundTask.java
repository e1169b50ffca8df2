/*
 * Runs one of several queued jobs chosen by an int type code, casting the payload and target
 * according to that code. Type 2 starts or resumes an app package download, type 3 fetches a
 * bitmap and posts it to a handler, and type 5 shows an alert on a certificate screen. Any other
 * code refreshes the certificate list of a key manager screen. The three constructors store the
 * same three fields in different argument orders, so the type alone decides how run() reads them.
 */
package app.background;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import app.applist.NativeApp;
import app.applist.DownloadProgress;
import app.vpn.ipc.CertEntry;
import app.vpn.ipc.CertListAdapter;
import app.core2.AppHelper;
import app.core2.AppStoreDownloadThread;
import app.core2.BitmapManager;
import app.core2.CertStore;
import app.core2.DatabaseHelper;
import app.core2.VpnEventHandler;
import app.dispatch.TaskRunner;
import download.cache.DataUtils;
import download.cache.DownloadRequest;
import download.cache.StorageManager;
import app.vpn.ui.AppAlertDialogBuilder;

import net.zenlevik.mobilenow.browser.AddCertActivity;
import net.zenlevik.mobilenow.vpnview.KeyManagerAct;

public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run(). A payload or target of the wrong class for the chosen code
     * fails with ClassCastException.
     */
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

    @Override
    public final void run() {
        int type = this.type;
        Bitmap downloadBitmap = null;
        int i = 0;
        switch (type) {
            case 2:
                NativeApp app = (NativeApp) payload;
                // An installStatus of 1 ends the job without starting or resuming any download.
                if (1 == app.installStatus) {
                    return;
                }
                AppHelper appHelper = (AppHelper) target;
                appHelper.getClass();
                DownloadProgress downloadState;
                // The state is read under the app's own monitor, the same lock taken further down
                // when a new DownloadProgress is stored.
                synchronized (app) {
                    downloadState = app.downloadState;
                }
                int fetch;
                // A fresh download starts when there is no progress record or when DataUtils does
                // not treat its status as resumable; otherwise the existing record is reused.
                if (downloadState == null || !DataUtils.isResumableStatus(downloadState.status)) {
                    String url = app.fileUrl;
                    // A null or empty fileUrl leaves nothing to download, so the job returns
                    // silently.
                    if (url != null && url.length() != 0) {
                        Uri uri = Uri.parse(app.fileUrl);
                        DownloadRequest request = null;
                        try {
                            request = new DownloadRequest(uri);
                        } catch (IllegalArgumentException ignored) {
                            // If DownloadRequest rejects the parsed URI, a short toast is shown on
                            // the helper's context and no download thread starts.
                            Toast.makeText((Context) appHelper.first, 2131886191, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            request.title = app.name;
                            request.mimeType = "application/octet-stream";
                            // The file name is the first eight characters of a random UUID plus
                            // .apk, for example 3f2a9c1b.apk, so repeated downloads of one app
                            // most likely get different files.
                            request.setDestinationName(UUID.randomUUID().toString().substring(0, 8) + ".apk");
                            // The app records the destination before the thread starts, so the
                            // value is already set while the download runs.
                            app.uri = request.destinationUri;
                            request.addRequestHeader("User-Agent", "MotionPro/Android");
                            request.allowedNetworkTypes = 2;
                            request.allowedOverRoaming = false;
                            // hidden from the downloads UI: the app-store sync reads only such rows
                            request.visibleInDownloadsUi = false;

                            AppStoreDownloadThread downloadThread =
                                    new AppStoreDownloadThread(appHelper, request, app);
                            downloadThread.start();
                        } catch (Exception e) {
                            // Any exception during setup is only logged, and the task returns as
                            // if the download had begun.
                            Log.e("AppStoreManager", "innerDownloadApp " + e.getMessage());
                        }
                    }

                    return;
                }

                // A download record already exists: look it up and mark it pending again.
                synchronized (appHelper) {
                    // The lookup runs under the appHelper monitor and reads the downloadings table
                    // by the app's packageName. Only the first matching row is used.
                    SQLiteDatabase readable =
                            ((DatabaseHelper) appHelper.second).getReadableDatabase();
                    Cursor cursorQuery =
                            readable.rawQuery(
                                    "select * from downloadings where app_id = ?",
                                    new String[]{String.valueOf(app.packageName)});
                    if (cursorQuery != null) {
                        try {
                            if (cursorQuery.moveToFirst()) {
                                // The stored download_id becomes the new progress record, sized by
                                // the app's fileSize, and also names the row to update.
                                fetch = cursorQuery.getInt(cursorQuery.getColumnIndex("download_id"));
                                DownloadProgress progress = new DownloadProgress(fetch, app.fileSize);
                                synchronized (app) {
                                    app.downloadState = progress;
                                }
                                ContentValues contentValues = new ContentValues();
                                // The provider row whose _id equals that download id gets status
                                // 190 written back. Nothing changes when the query finds no row.
                                contentValues.put("status", 190);
                                ((Context) appHelper.first)
                                        .getContentResolver()
                                        .update(DataUtils.contentUri, contentValues, "_id=?", new String[]{String.valueOf(fetch)});
                            }
                        } finally {
                            // Closing the cursor in finally releases it even if a column lookup
                            // throws.
                            cursorQuery.close();
                        }
                    }
                }

                return;
            case 3:
                Message message = new Message();
                String text = (String) this.payload;
                try {
                    // The payload string goes to BitmapManager.downloadBitmap. A failure is
                    // printed and leaves the bitmap null.
                    downloadBitmap = BitmapManager.downloadBitmap(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message is sent even on failure, so the handler always receives one, with
                // obj null when the download failed.
                message.obj = downloadBitmap;
                ((VpnEventHandler) this.target).sendMessage(message);
                return;
            case 5:
                // Builds a non-cancelable alert on the AddCertActivity target. The payload string
                // is its message and it has a single positive button with no listener.
                AppAlertDialogBuilder dialogBuilder =
                        new AppAlertDialogBuilder((AddCertActivity) this.target);
                dialogBuilder.setTitle(2131886331);
                dialogBuilder.setMessage((String) this.payload);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(2131886561, null);
                dialogBuilder.show();
                return;
            default:
                // Every unhandled type code lands here. It expects a TaskRunner target wrapping a
                // KeyManagerAct, and an ArrayList of CertEntry as payload.
                KeyManagerAct keyManagerAct =
                        (KeyManagerAct) ((TaskRunner) this.target).target;
                CertListAdapter certListAdapter = keyManagerAct.certAdapter;
                ArrayList<CertEntry> certEntries = (ArrayList) this.payload;
                synchronized (certListAdapter) {
                    // The adapter's entries are replaced by the payload in reverse order under the
                    // adapter's lock, so a payload of A, B, C becomes C, B, A.
                    certListAdapter.entries.clear();
                    for (int index = certEntries.size() - 1; index >= 0; index--) {
                        CertEntry entry = certEntries.get(index);
                        certListAdapter.entries.add(entry);
                    }
                }

                // Drop the selected alias when its certificate file no longer exists.
                KeyManagerAct keyManagerAct2 =
                        (KeyManagerAct) ((TaskRunner) target).target;
                CertStore certStore = keyManagerAct2.keyStore;
                String aliasToCheck = keyManagerAct2.alias;
                StorageManager certStorage = (StorageManager) certStore.storage;
                // A null or empty alias skips the file check and goes straight to marking entries.
                if (aliasToCheck != null && aliasToCheck.length() > 0) {
                    String certFile = certStorage.getCertFile(aliasToCheck);

                    // The path is the store's certDir joined to the file name by plain string
                    // concatenation, with no separator added.
                    File file = new File((String) certStore.certDir + certFile);

                    if (!file.exists()) {
                        Log.e(
                                "KeyManager", "deleteAliasIfCertNotExist alias " + aliasToCheck + " file " + certFile);
                        // When the file is gone, the alias is deleted from storage and the list is
                        // rebound at once, skipping the selection step below.
                        certStorage.deleteCertificate(aliasToCheck);
                        KeyManagerAct keyManagerAct3 =
                                (KeyManagerAct) ((TaskRunner) target).target;
                        keyManagerAct3.keyList.setAdapter(keyManagerAct3.certAdapter);
                        return;
                    }
                }
                KeyManagerAct keyManagerAct4 =
                        (KeyManagerAct) ((TaskRunner) target).target;
                CertListAdapter certListAdapter2 = keyManagerAct4.certAdapter;
                String aliasToMark = keyManagerAct4.alias;
                synchronized (certListAdapter2) {
                    // Every entry whose alias equals the current alias is flagged selected, so
                    // duplicates are all marked. A null alias marks none.
                    while (i < certListAdapter2.entries.size()) {
                        CertEntry certEntry = (CertEntry) certListAdapter2.entries.get(i);
                        if (certEntry.alias.equals(aliasToMark)) {
                            ((CertEntry) certListAdapter2.entries.get(i)).selected = true;
                        }
                        i++;
                    }
                }
                KeyManagerAct keyManagerAct5 =
                        (KeyManagerAct) ((TaskRunner) target).target;
                // The adapter is set on keyList again only after its entries and flags have
                // changed.
                keyManagerAct5.keyList.setAdapter(keyManagerAct5.certAdapter);
        }
    }
}
