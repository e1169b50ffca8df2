package app.core2;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

import app.colors.DownloadCursorHelper;
import app.compat.TypedHolder;
import app.net.VpnTunnelConfigurator;
import app.vpn.ui.VpnStateModel;
import download.cache.DataUtils;
import download.cache.StorageManager;
import download.cache.VpnDbSettings;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.browser.BrowserSession;
import suggest.ExtensionFilter;

/**
 * Runs one of several background jobs chosen by taskType. target is the object that job works on,
 * and each branch casts it to a different type.
 */
public final class DownloadThread extends Thread {
	public final int taskType;
	public final Object target;

	/**
	 * General constructor. taskType picks the branch in run(), and target must be the type that
	 * branch casts to.
	 */
	public DownloadThread(int taskType, Object target) {
		super();
		this.taskType = taskType;
		this.target = target;
	}

	/**
	 * Deletes contents depth-first and then the directory itself, because delete() fails on a
	 * directory that is not empty.
	 */
	public static void deleteRecursively(File dir) {
		File[] files = dir.listFiles();
		int i = 0;
		while (i < files.length) {
			if (files[i].isDirectory()) {
				deleteRecursively(files[i]);
			}
			files[i].delete();
			++i;
		}
		dir.delete();
	}

	/**
	 * Posts handler messages 1, 2, 3 and 5. After 2 or 3 it blocks on lock until another thread
	 * notifies it, then reads notified to choose the next step. Each wait needs a matching notify
	 * on the same lock, or this thread blocks indefinitely.
	 */
	private void runSyncSteps() {
		super.run();
		try {
			if (((VpnStateModel) target).account.enableWebAuth) {
				((VpnStateModel) target).handler.sendEmptyMessage(1);
				return;
			}

			TypedHolder typedHolder = TypedHolder.getInstance();
			String key = "LDB_LOCAL_PS" + ((VpnStateModel) target).account.accountId;
			String password = ((SharedPreferences) typedHolder.target).getString(key, "");
			// Only a non-empty stored password on an account that does not save its password starts
			// the exchange. Otherwise message 5 is sent at once.
			if (!TextUtils.isEmpty(password) && !((VpnStateModel) target).account.savePassword) {
				((VpnStateModel) target).notified = false;
				((VpnStateModel) target).handler.sendEmptyMessage(2);

				synchronized (((VpnStateModel) target).lock) {
					((VpnStateModel) target).lock.wait();
				}

				// If notified is still false after waking, message 3 is sent and the thread waits
				// again. If it is false a second time, message 5 follows.
				if (!((VpnStateModel) target).notified) {
					((VpnStateModel) target).notified = false;
					((VpnStateModel) target).handler.sendEmptyMessage(3);

					synchronized (((VpnStateModel) target).lock) {
						((VpnStateModel) target).lock.wait();
					}

					if (!((VpnStateModel) target).notified) {
						((VpnStateModel) target).handler.sendEmptyMessage(5);
					}
				}
			} else {
				((VpnStateModel) target).handler.sendEmptyMessage(5);
			}
		} catch (InterruptedException interruptedException) {
			interruptedException.printStackTrace();
		}
	}

	@Override
	public final void run() {
		// Branches: 3 trims finished rows, 4 runs the sync steps, and any other value clears app
		// store and browser data.
		switch (taskType) {
			case 3: {
				StorageManager storage = (StorageManager) target;
				storage.removeSpuriousFiles();
				Context context = storage.context;
				Cursor cursor = null;
				try {
					// Reads finished rows (status 200 and above), ordered by lastmod with the
					// oldest first.
					cursor = context.getContentResolver().query(DataUtils.contentUri, new String[]{"_id"}, "status >= '200'", null, "lastmod");
					if (cursor == null) {
						Log.e("DownloadManager", "null cursor in trimDatabase");
						return;
					}
					if (cursor.moveToFirst()) {
						// Keeps the newest 1000 rows. For example, 1050 finished rows delete the
						// first 50, and a count of 1000 or fewer deletes nothing.
						int numDelete = cursor.getCount() - 1000;
						int columnId = cursor.getColumnIndexOrThrow("_id");
						for (; numDelete > 0; numDelete--) {
							Uri downloadUri = ContentUris.withAppendedId(DataUtils.contentUri, cursor.getLong(columnId));
							context.getContentResolver().delete(downloadUri, null, null);
							if (!cursor.moveToNext()) {
								break;
							}
						}
					}
				} catch (SQLiteException e) {
					Log.w("DownloadManager", "trimDatabase failed with exception: " + e.getMessage());
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				return;
			}

			case 4:
				runSyncSteps();
				return;

			default: {
				AppHelper appHelper = AppHelper.instance;
				synchronized (appHelper) {
					Cursor cursor = ((DatabaseHelper) appHelper.second).getReadableDatabase()
							.rawQuery("select * from downloadings", null);
					if (cursor != null) {
						try {
							if (cursor.moveToFirst()) {
								// Only the first downloadings row has its download cancelled, and
								// then the whole table is emptied.
								int downloadId = cursor.getInt(cursor.getColumnIndex("download_id"));
								VpnDbSettings.instance.remove(downloadId);
							}
						} catch (Exception e) {
							Log.e("AppStoreManager", "deleteAllDownload " + e.getMessage());
							e.printStackTrace();
						} finally {
							cursor.close();
						}
					}

					try {
						((DatabaseHelper) appHelper.second).getWritableDatabase().execSQL("delete from downloadings");
					} catch (Exception e) {
						Log.e("AppStoreManager", "deleteAllDownload " + e.getMessage());
					}
				}

				VpnDbSettings downloadManager = VpnDbSettings.instance;
				ContentValues values = new ContentValues();
				values.put("deleted", Integer.valueOf(1));
				// A null selection marks every row as deleted.
				downloadManager.resolver.update(downloadManager.contentUri, values, null, null);

				BrowserSession session = BrowserSession.instance;
				if (session != null) {
					try {
						WebView webView = new WebView(session.context);
						CookieManager.getInstance().removeAllCookie();
						session.reset();
						WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(session.context);
						webViewDatabase.clearUsernamePassword();
						webViewDatabase.clearHttpAuthUsernamePassword();
						webView.destroy();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				File tab = new File(((Application) target).getCacheDir(), "browser_state.parcel");
				if (tab.exists()) {
					tab.delete();
				}

				File dir2 = ((Application) target).getExternalFilesDir("temp");
				if (dir2 != null && dir2.isDirectory()) {
					File[] files = dir2.listFiles();
					if (files != null) {
						for (File file : files) {
							if (file.exists()) {
								file.delete();
							}
						}
					}
				}
				return;
			}
		}
	}

	/**
	 * Uses taskType 5, which runs the default branch.
	 */
	public DownloadThread(ArrayMobileApp args) {
		super();
		taskType = 5;
		target = args;
	}
}
