/*
 * Enqueues one app store download and records it: the download manager returns an id, which is
 * stored in the downloadings table against the app's package name and then attached to the app as
 * a new DownloadProgress.
 */
package app.core2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.applist.NativeApp;
import app.applist.DownloadProgress;
import download.cache.DownloadRequest;
import download.cache.DownloadManager;

public final class AppStoreDownloadThread extends Thread {
	public final AppHelper manager;
	public final DownloadRequest request;
	public final NativeApp task;
	
	public AppStoreDownloadThread(AppHelper manager, DownloadRequest request, NativeApp task) {
		super("MotionPro AppStore Download");
		this.manager = manager;
		this.request = request;
		this.task = task;
	}
	
	@Override
	public final void run() {
		long downloadId = DownloadManager.instance.enqueue(this.request);
		AppHelper manager = this.manager;
		String appId = this.task.packageName;
		// The row check and the write both happen under the AppHelper lock, so they cannot
		// interleave with other code that locks the same helper.
		synchronized (manager) {
			SQLiteDatabase readableDatabase = ((DatabaseHelper) manager.second).getReadableDatabase();
			SQLiteDatabase writableDatabase = ((DatabaseHelper) manager.second).getWritableDatabase();
			Cursor cursor = null;
			try {
				cursor = readableDatabase.rawQuery("select * from downloadings where app_id=?", new String[]{appId});
				// An app already in the table has its download id replaced, so each app keeps a
				// single row. Database errors are only logged, and the progress below is still
				// set.
				if (cursor != null && cursor.getCount() > 0) {
					writableDatabase.execSQL("update downloadings set download_id=? where app_id=?",
							new Object[]{downloadId, appId});
				} else {
					writableDatabase.execSQL("insert into downloadings(download_id, app_id) values (?, ?)",
							new Object[]{downloadId, appId});
				}
			} catch (Exception e) {
				Log.i("AppStoreManager", "" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		NativeApp task = this.task;
		// The progress starts from the new id and the app's file size, and it is published under
		// the app's own lock.
		DownloadProgress downloadState = new DownloadProgress(downloadId, this.task.fileSize);
		synchronized (task) {
			task.downloadState = downloadState;
		}
	}
}
