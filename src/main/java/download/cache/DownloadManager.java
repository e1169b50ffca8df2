package download.cache;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

/**
 * Process-wide facade over the downloads provider (built by ArrayMobileApp): the resolver and
 * package it works for, and the downloads table it updates.
 */
public final class DownloadManager {
    public static DownloadManager instance;
    public SettingsMode mode = SettingsMode.DEFAULT;
    public ContentResolver resolver;
    public String packageName;
    public Uri contentUri = DownloadsContract.contentUri;

    /** Adds a pending row (status 190) for the request; returns the download id. */
    public long enqueue(DownloadRequest request) {
        ContentValues values = new ContentValues();
        values.put("uri", request.uri.toString());
        values.put("notificationpackage", packageName);
        values.put("is_public_api", Boolean.TRUE);
        if (request.destinationUri != null) {
            values.put("destination", Integer.valueOf(4));
            values.put("hint", request.destinationUri.toString());
        } else {
            values.put("destination", Integer.valueOf(2));
        }
        int i = 0;
        for (Pair<String, String> header : request.requestHeaders) {
            values.put("http_header_" + i++, header.first + ": " + header.second);
        }
        values.put("title", request.title == null ? "" : request.title);
        values.put("mimetype", request.mimeType);
        values.put("visibility", Integer.valueOf(0));
        values.put("allowed_network_types", Integer.valueOf(request.allowedNetworkTypes));
        values.put("allow_roaming", Boolean.valueOf(request.allowedOverRoaming));
        values.put("is_visible_in_downloads_ui", Boolean.valueOf(request.visibleInDownloadsUi));
        values.put("status", Integer.valueOf(190));
        return ContentUris.parseId(resolver.insert(contentUri, values));
    }

    /** Marks the download deleted: the download service stops it and removes its file and row. */
    public int remove(long id) {
        ContentValues values = new ContentValues();
        values.put("deleted", Integer.valueOf(1));
        return resolver.update(ContentUris.withAppendedId(contentUri, id), values, null, null);
    }

    /** Rows of the given downloads (all columns), or of every download when no id is given. */
    public Cursor queryDownloads(long... ids) {
        if (ids.length == 0) {
            return resolver.query(contentUri, null, null, null, null);
        }
        StringBuilder selection = new StringBuilder("_id IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        selection.append(")");
        return resolver.query(contentUri, null, selection.toString(), args, null);
    }
}
