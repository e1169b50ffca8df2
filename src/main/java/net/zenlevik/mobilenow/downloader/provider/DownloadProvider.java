/*
 * Stores download rows in a single SQLite table and answers content URIs for both the whole table
 * and a single row. The where and args helpers work as a pair for single-row URIs: the row id
 * condition goes first in the selection, and the id goes first in the arguments. Each insert,
 * update and delete ends with changed(), which notifies observers and starts DownloadService. A
 * query does neither.
 */
package net.zenlevik.mobilenow.downloader.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import download.cache.DownloadsContract;

/**
 * The app's own downloads table (authority "downloads", content://downloads/my_downloads and
 * my_downloads/ID). The http_header_N values of an insert are kept as lines in one headers column.
 * Every insert or update starts DownloadService, which performs the pending rows.
 */
public final class DownloadProvider extends ContentProvider {
	public SQLiteOpenHelper database;

	@Override
	public boolean onCreate() {
		// Only the helper is built here. The database file is opened or created on the first
		// getReadableDatabase or getWritableDatabase call, at schema version 1.
		database = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Columns an insert leaves unset take their defaults: control, current_bytes and
				// deleted start at 0, and total_bytes starts at -1.
				db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, headers TEXT, hint TEXT,"
						+ " _data TEXT, mimetype TEXT, destination INTEGER, visibility INTEGER, control INTEGER DEFAULT 0,"
						+ " status INTEGER, lastmod INTEGER, total_bytes INTEGER DEFAULT -1, current_bytes INTEGER DEFAULT 0,"
						+ " title TEXT, description TEXT, is_visible_in_downloads_ui INTEGER, deleted INTEGER DEFAULT 0,"
						+ " allowed_network_types INTEGER, allow_roaming INTEGER, notificationpackage TEXT, is_public_api INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The selection narrowed to the row that an item URI names; its id is the first argument (args). */
	private static String where(Uri uri, String selection) {
		// "my_downloads" has one path segment and keeps the caller's selection, while
		// "my_downloads/5" has two and is narrowed to row 5.
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		// For example, "status = ?" on my_downloads/5 becomes "_id = ? AND (status = ?)". The
		// parentheses stop an OR in the caller's selection from getting around the id condition.
		return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() < 2) {
			return selectionArgs;
		}
		// Must mirror where(): selectionArgs ["192"] on my_downloads/5 become ["5", "192"], with
		// the id first to match the leading "_id = ?".
		String[] all = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
		// parseId reads the last path segment as a long. A segment that is not a number throws
		// NumberFormatException.
		all[0] = String.valueOf(ContentUris.parseId(uri));
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
		}
		return all;
	}

	/** Observers (DownloadService's update passes) hear of the change, and the service runs. */
	private void changed() {
		Context context = getContext();
		context.getContentResolver().notifyChange(DownloadsContract.contentUri, null);
		// The service is started on every write, whatever changed.
		context.startService(new Intent(context, DownloadService.class));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return database.getReadableDatabase().query("downloads", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Header keys are removed from this copy, so the loop over the caller's keySet is never
		// changed while it runs.
		ContentValues row = new ContentValues(values);
		StringBuilder headers = new StringBuilder();
		for (String key : values.keySet()) {
			if (key.startsWith("http_header_")) {
				// Each header becomes one line ending in '\n', in keySet order, not in the order
				// of the N suffixes. An insert with no headers stores "".
				headers.append(values.getAsString(key)).append('\n');
				row.remove(key);
			}
		}
		row.put("headers", headers.toString());
		// lastmod always comes from the provider and overrides any value the caller sent.
		row.put("lastmod", System.currentTimeMillis());
		long id = database.getWritableDatabase().insert("downloads", null, row);
		changed();
		return ContentUris.withAppendedId(DownloadsContract.contentUri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// lastmod is written into the caller's ContentValues object itself before the update.
		values.put("lastmod", System.currentTimeMillis());
		int count = database.getWritableDatabase().update("downloads", values, where(uri, selection), args(uri, selectionArgs));
		changed();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = database.getWritableDatabase().delete("downloads", where(uri, selection), args(uri, selectionArgs));
		changed();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for either URI form.
		return null;
	}
}
