package net.zenlevik.mobilenow.browser;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

import androidx.core.content.FileProvider;

import download.cache.DownloadManager;
import download.VpnDownloads;

/**
 * Opens a successfully finished download in a matching viewer, or reports that none exists.
 */
public final class OpenDownloadTask implements Runnable {
    public final OpenDownloadReceiver receiver;
    public final Context context;
    public final long downloadId;
    public final BroadcastReceiver.PendingResult pendingResult;

    /**
     * pendingResult is the broadcast's async result. run finishes it once the download has been
     * handled.
     */
    public OpenDownloadTask(OpenDownloadReceiver receiver, Context context, long downloadId,
                            BroadcastReceiver.PendingResult pendingResult) {
        this.receiver = receiver;
        this.context = context;
        this.downloadId = downloadId;
        this.pendingResult = pendingResult;
    }

    /**
     * A missing row, any status other than 8, or a missing viewer all end in showNoViewer.
     */
    public void run() {
        // Get the URI to view.
        Uri contentUri = null;
        Cursor cursor = null;
        try {
            DownloadManager manager = receiver.downloadManager;
            androidx.activity.k_2 query = new androidx.activity.k_2();
            query.b = new long[] {downloadId};
            cursor = manager.queryDownloads(query);

            if (cursor != null && cursor.moveToFirst()) {
                // Column values are read as long and narrowed to int.
                int status = (int) cursor.getLong(cursor.getColumnIndexOrThrow(
                        "status"));
                // Only a download with status 8 is opened.
                if (8 == status) {
                    int downloadDestination = (int) cursor.getLong(
                            cursor.getColumnIndexOrThrow("destination"));
                    // These destination values are opened through the downloads provider by id.
                    // Any other value opens the local_filename file through the app's file provider.
                    if (downloadDestination == 1 ||
                        downloadDestination == 5 ||
                        downloadDestination == 3 ||
                        downloadDestination == 2) {
                        // Download URI points to a ContentProvider.
                        contentUri = ContentUris.withAppendedId(VpnDownloads.CONTENT_URI, downloadId);
                    } else {
                        // Download URI points to a file.
                        String d = cursor.getString(cursor.getColumnIndexOrThrow(
                                    "local_filename"));
                        contentUri = FileProvider.getUriForFile(context, "net.zenlevik.mobilenow.fileprovider", new File(d));
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (contentUri == null) {
            OpenDownloadReceiver.showNoViewer(context);
        } else {
            startViewIntent(contentUri);
        }
        // Ends the async broadcast. It is only reached if nothing above threw.
        pendingResult.finish();
    }

    /**
     * Queries the download again for media_type. If the row is missing, the type stays null and
     * the intent carries only the uri.
     */
    private void startViewIntent(Uri contentUri) {
        // Determine the MIME type for the view intent.
        String mimeType = null;
        Cursor mimeTypeCursor = null;
        DownloadManager manager = receiver.downloadManager;
        try {
            androidx.activity.k_2 query = new androidx.activity.k_2();
            query.b = new long[] {downloadId};
            mimeTypeCursor = manager.queryDownloads(query);
            if (mimeTypeCursor != null && mimeTypeCursor.moveToFirst()) {
                mimeType = mimeTypeCursor.getString(
                        mimeTypeCursor.getColumnIndexOrThrow("media_type"));
            }
        } finally {
            if (mimeTypeCursor != null) {
                mimeTypeCursor.close();
            }
        }

        Intent activityIntent = new Intent(Intent.ACTION_VIEW);
        activityIntent.setDataAndType(contentUri, mimeType);
        // NEW_TASK is needed because the context here need not be an Activity; the viewer may read
        // the content uri.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(activityIntent);
        } catch (ActivityNotFoundException ex) {
            // A missing viewer app produces the same message as a missing download.
            OpenDownloadReceiver.showNoViewer(context);
        }
    }
}
