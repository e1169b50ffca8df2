/*
 * Runs one of several background jobs on its own thread, chosen by taskType and acting on target,
 * which each branch casts to the type it expects. Types 0 and 2 each reconcile an in-memory map of
 * DownloadInfo objects with the rows of the download content provider. They keep looping while
 * their owner's pending flag is set, and they require that the owner still names this thread as
 * its updater. Type 3 trims old finished rows, and type 4 drives a lock-and-wait exchange with an
 * account card's handler. Any other type clears app store downloads, browser cookies, saved
 * credentials and cached files.
 */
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

import app.colors.TypedRecord;
import app.compat.TypedHolder;
import app.net.VpnTunnelConfigurator;
import app.vpn.ui.AccountCardModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import download.cache.DataUtils;
import download.cache.DownloadConstants;
import download.cache.DownloadInfo;
import download.cache.DownloadNotifier;
import download.cache.StorageManager;
import download.cache.DownloadManager;
import net.zenlevik.mobilenow.browser.ArrayMobileApp;
import net.zenlevik.mobilenow.browser.BrowserSession;
import net.zenlevik.mobilenow.downloader.provider.DownloadReceiver;
import net.zenlevik.mobilenow.downloader.provider.DownloadService;
import suggest.ExtensionFilter;

public final class DownloadThread extends Thread {
	/**
	 * Selects the branch of run. The typed constructors set 0, 2 or 5, and the general constructor
	 * accepts any value.
	 */
	public final int taskType;
	/**
	 * The object the chosen branch works on. Its runtime type must match the cast in that branch,
	 * or run throws ClassCastException.
	 */
	public final Object target;

	public DownloadThread(int taskType, Object target) {
		super();
		this.taskType = taskType;
		this.target = target;
	}

	/**
	 * Deletes depth first: a subdirectory's contents go before the subdirectory itself, and dir
	 * goes last, because File.delete does not remove a non-empty directory. Failed deletes are
	 * ignored.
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
	 * Reached for type 4 with an AccountCardModel target. Accounts using web authentication get
	 * message 1 and nothing else. Otherwise the thread may block twice on the card's lock, each
	 * time until another thread calls notify. The notified flag is cleared before each round and
	 * read after it, so message 3 is tried only when the message 2 round left it false.
	 */
	private void runSyncSteps() {
		super.run();
		try {
			if (((AccountCardModel) target).account.enableWebAuth) {
				((AccountCardModel) target).handler.sendEmptyMessage(1);
				return;
			}

			TypedHolder typedHolder = TypedHolder.getInstance();
			// The password is keyed per account by appending the account id to a fixed prefix. It
			// is read from the TypedHolder's shared preferences, and a missing key gives the empty
			// string.
			String key = "LDB_LOCAL_PS" + ((AccountCardModel) target).account.accountId;
			String password = ((SharedPreferences) typedHolder.target).getString(key, "");
			// Only a non-empty stored password on an account that does not save its password starts
			// the exchange. Otherwise message 5 is sent at once.
			if (!TextUtils.isEmpty(password) && !((AccountCardModel) target).account.savePassword) {
				((AccountCardModel) target).notified = false;
				synchronized (((AccountCardModel) target).lock) {
					// Sent while holding the lock: the answer's notify cannot come before the wait.
					((AccountCardModel) target).handler.sendEmptyMessage(2);
					((AccountCardModel) target).lock.wait();
				}

				if (!((AccountCardModel) target).notified) {
					((AccountCardModel) target).notified = false;
					synchronized (((AccountCardModel) target).lock) {
						// Sent while holding the lock: the answer's notify cannot come before the wait.
						((AccountCardModel) target).handler.sendEmptyMessage(3);
						((AccountCardModel) target).lock.wait();
					}

					if (!((AccountCardModel) target).notified) {
						((AccountCardModel) target).handler.sendEmptyMessage(5);
					}
				}
			} else {
				((AccountCardModel) target).handler.sendEmptyMessage(5);
			}
		} catch (InterruptedException interruptedException) {
			// An interrupt during either wait ends the steps without any further message.
			interruptedException.printStackTrace();
		}
	}

	/**
	 * Reached for type 2. Each inner pass first takes the service lock. When no update is pending,
	 * it unregisters this thread, stops the service if nothing needs to run now, arms an alarm for
	 * the nearest retry, and returns. Otherwise it clears the flag, so a request made during the
	 * pass triggers another pass.
	 */
	private final void processDownloads() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		while (true) {
			boolean activeExists = false;
			long minDelay = Long.MAX_VALUE;
			while (true) {
				DownloadService service = (DownloadService) target;
				// Check whether another update pass was requested
				synchronized (service) {
					if (service.updateThread != this) {
						throw new IllegalStateException("multiple UpdateThreads in DownloadService");
					}

					if (!service.updatePending) {
						service.updateThread = null;
						if (activeExists == false) {
							service.stopSelf();
						}
						if (minDelay != Long.MAX_VALUE) {
							scheduleWakeup(minDelay);
						}
						return;
					}
					service.updatePending = false;
				}

				// Clean up in-memory state to match in-db state
				HashMap downloads = service.downloads;
				synchronized (downloads) {
					long now = System.currentTimeMillis();

					// keys starts with every id held in memory, and each row read from the
					// provider removes its own id. The ids left afterwards belong to downloads no
					// longer in the database, and these are removed after the loop.
					HashSet keys = new HashSet(service.downloads.keySet());
					Cursor downCursor = service.getContentResolver().query(DataUtils.contentUri, null, null, null, null);
					if (downCursor == null) {
						// With no cursor, the inner loop is left and the outer loop starts a fresh
						// pass with its counters reset.
						break;
					}
					try {
						DownloadInfo.Reader downloadCursorHelper = new DownloadInfo.Reader(service.getContentResolver(), downCursor);
						int indexId = downCursor.getColumnIndexOrThrow("_id");
						int logLevel = DownloadConstants.LOG_LEVEL;
						downCursor.moveToFirst();
						activeExists = false;
						minDelay = Long.MAX_VALUE;
						while (downCursor.isAfterLast() == false) {
							long downloadId = downCursor.getLong(indexId);
							keys.remove(downloadId);
							DownloadInfo downloadInfo = (DownloadInfo) service.downloads.get(downloadId);
							if (downloadInfo != null) {
								int wasState = downloadInfo.state;
								int wasStatus = downloadInfo.code;
								downloadCursorHelper.updateFrom(downloadInfo);
								logLevel = DownloadConstants.LOG_LEVEL;
								// A download counts as newly finished either when it left state 1
								// with a finished code or when its code went from unfinished to
								// finished. In either case its notification is cancelled.
								int finished = wasState == 1 && downloadInfo.state != 1 && DataUtils.isFinished(downloadInfo.code) ? 1 : 0;
								int becameFinished = (!DataUtils.isFinished(wasStatus) && DataUtils.isFinished(downloadInfo.code)) ? 1 : 0;
								if (finished != 0 || becameFinished != 0) {
									service.notifier.cancelNotification(downloadInfo.id);
								}
								downloadInfo.touch(now);
							} else {
								// A row with no in-memory entry gets a new DownloadInfo, stored
								// under that info's id.
								downloadInfo = downloadCursorHelper.createInfo(service, service.notifier);
								service.downloads.put(downloadInfo.id, downloadInfo);
								logLevel = DownloadConstants.LOG_LEVEL;
								downloadInfo.touch(now);
							}

							if (DataUtils.isFinished(downloadInfo.code) && downloadInfo.state == 1) {
								activeExists = true;
							}

							// Time until the download may run again; -1 when finished
							long delay;
							// Code 194 waits until the time computeDelay returns. With now at
							// 10000 and a restart time of 13000, the delay is 3000. A restart time
							// at or before now gives 0, as every other unfinished code does.
							if (DataUtils.isFinished(downloadInfo.code)) {
								delay = -1L;
							} else if (downloadInfo.code == 194) {
								long restartTime = downloadInfo.computeDelay(now);
								delay = restartTime > now ? restartTime - now : 0L;
							} else {
								delay = 0L;
							}

							// A zero delay marks a download that can run now and keeps the service
							// alive. Of the positive delays only the smallest is kept, so delays
							// of 3000 and 500 leave 500 for the wakeup alarm.
							if (delay == 0L) {
								activeExists = true;
							} else if (delay > 0L && delay < minDelay) {
								minDelay = delay;
							}
							downCursor.moveToNext();
						}
					} finally {
						downCursor.close();
					}

					for (Long downloadId : (HashSet<Long>) keys) {
						DownloadService.removeDownload(service, downloadId);
					}

					// The values are persisted after stale entries are removed and before deleted
					// entries are purged below.
					service.store.persist(service.downloads.values());

					for (DownloadInfo downloadInfo2 : (Collection<DownloadInfo>) service.downloads.values()) {
						// An entry flagged deleted loses its file, if a path is set, and then its
						// provider row. A failure to delete the file is logged, and the row is
						// deleted anyway.
						if (downloadInfo2.deleted) {
							String fileName = downloadInfo2.filePath;
							try {
								if (TextUtils.isEmpty(fileName) == false) {
									new File(fileName).delete();
								}
							} catch (Exception exception) {
								Log.w("DownloadManager", "file: '" + fileName + "' couldn't be deleted", exception);
							}

							service.getContentResolver().delete(DataUtils.contentUri, "_id = ? ",
									new String[]{String.valueOf(downloadInfo2.id)});
						}
					}
				}
			}
		}
	}

	/**
	 * Arms a one-shot RTC_WAKEUP alarm, delay milliseconds from now, that broadcasts the wakeup
	 * action to DownloadReceiver. Without an alarm service it only logs, and no wakeup is set.
	 */
	public void scheduleWakeup(long delay) {
		DownloadService service = (DownloadService) target;
		AlarmManager alarmManager = (AlarmManager) service.getSystemService("alarm");
		if (alarmManager == null) {
			Log.e("DownloadManager", "couldn't get alarm manager");
			return;
		}
		int logLevel = DownloadConstants.LOG_LEVEL;
		Intent intent = new Intent("android.intent.action.DOWNLOAD_WAKEUP");
		intent.setClassName(service, DownloadReceiver.class.getName());
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, PendingIntent.getBroadcast(service, 0, intent, PendingIntent.FLAG_ONE_SHOT));
	}

	@Override
	public final void run() {
		// Branches: 0 syncs app store downloads, 2 syncs the download service, 3 trims finished
		// rows, 4 runs the sync steps, and any other value clears app store and browser data.
		switch (taskType) {
			// Type 0 follows the type 2 loop for a VpnTunnelConfigurator target, with these
			// differences: it reads only rows hidden from the downloads UI, keeps entries in the
			// configurator's TreeMap, never stops the service and sets no alarm.
			case 0: {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				while (true) {
					VpnTunnelConfigurator configurator = (VpnTunnelConfigurator) target;
					// Check whether another update pass was requested
					synchronized (configurator) {
						// primary holds the thread registered for this configurator, and
						// active serves as its pending flag.
						if (configurator.primary != this) {
							throw new IllegalStateException("multiple UpdateThreads in DownloadService");
						}

						if (!configurator.active) {
							configurator.primary = null;
							return;
						}
						configurator.active = false;
					}

					TreeMap downloads = (TreeMap) configurator.data;
					synchronized (downloads) {
						System.currentTimeMillis();

						// staleIds starts with every id in the map and loses each one found in the
						// cursor. The ids that remain are cancelled through cancelTask.
						HashSet staleIds = new HashSet(((TreeMap) configurator.data).keySet());
						Cursor downCursor = ((DownloadService) configurator.service).getContentResolver().query(DataUtils.contentUri, null,
								"is_visible_in_downloads_ui=?", new String[]{"0"}, null);

						if (downCursor == null) {
							// Without a cursor the pass is skipped, and the loop goes back to the
							// pending check. It therefore ends unless a new pass was requested.
							continue;
						}

						try {
							DownloadInfo.Reader rowReader = new DownloadInfo.Reader(((DownloadService) configurator.service).getContentResolver(),
									downCursor);
							int indexId = downCursor.getColumnIndexOrThrow("_id");
							downCursor.moveToFirst();

							while (downCursor.isAfterLast() == false) {
								long downloadId = downCursor.getLong(indexId);
								staleIds.remove(downloadId);
								DownloadInfo downloadInfo = (DownloadInfo) ((TreeMap) configurator.data).get(downloadId);
								if (downloadInfo != null) {
									int wasState = downloadInfo.state;
									int wasStatus = downloadInfo.code;
									rowReader.updateFrom(downloadInfo);
									boolean finished = (wasState == 1 && downloadInfo.state != 1 && DataUtils.isFinished(downloadInfo.code)) ? true : false;
									boolean becameFinished = (!DataUtils.isFinished(wasStatus) && DataUtils.isFinished(downloadInfo.code)) ? true : false;
									if (finished || becameFinished) {
										((DownloadNotifier) configurator.secondary).cancelNotification(downloadInfo.id);
									}
								} else {
									DownloadInfo created = rowReader.createInfo((DownloadService) configurator.service, (DownloadNotifier) configurator.secondary);
									((TreeMap) configurator.data).put(created.id, created);
								}
								downCursor.moveToNext();
							}
						} finally {
							downCursor.close();
						}

						for (Long downloadId : (HashSet<Long>) staleIds) {
							VpnTunnelConfigurator.cancelTask(configurator, downloadId);
						}

						// After reconciling, the map's values are persisted through the notifier
						// and used to update the configurator's progress. A local broadcast then
						// announces the change inside the app.
						Collection values = ((TreeMap) configurator.data).values();
						((DownloadNotifier) configurator.secondary).persist(values);
						VpnTunnelConfigurator.updateProgress(configurator, values);
						LocalBroadcastManager.getInstance((DownloadService) configurator.service)
								.sendBroadcast(new Intent("ACTION_APPSTORE_DOWNLOAD_CHANGE"));
					}
				}
			}

			// Type 3 removes spurious files, then keeps at most 1000 rows whose status matches at
			// or above '200'. Rows come oldest first by lastmod. With 1003 such rows numDelete is
			// 3, so the three oldest are deleted; with 1000 or fewer, nothing is deleted.
			case 3: {
				StorageManager storage = (StorageManager) target;
				storage.removeSpuriousFiles();
				Context context = storage.context;
				Cursor cursor = null;
				try {
					cursor = context.getContentResolver().query(DataUtils.contentUri, new String[]{"_id"}, "status >= '200'", null, "lastmod");
					if (cursor == null) {
						Log.e("DownloadManager", "null cursor in trimDatabase");
						return;
					}
					if (cursor.moveToFirst()) {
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
					// A database error is logged and ends the trim. The cursor is still closed.
					Log.w("DownloadManager", "trimDatabase failed with exception: " + e.getMessage());
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				return;
			}

			case 2:
				processDownloads();
				return;

			case 4:
				runSyncSteps();
				return;

			// Every other type lands here, including type 5 from the ArrayMobileApp constructor.
			// The target is cast to Application to reach its cache and external files directories.
			default: {
				AppHelper appHelper = AppHelper.instance;
				// AppStoreDownloadThread also synchronizes on its AppHelper when it writes rows to
				// this table.
				synchronized (appHelper) {
					Cursor cursor = ((DatabaseHelper) appHelper.second).getReadableDatabase()
							.rawQuery("select * from downloadings", null);
					if (cursor != null) {
						try {
							while (cursor.moveToNext()) {
								// Each downloadings row has its download cancelled, and then the
								// whole table is emptied.
								int downloadId = cursor.getInt(cursor.getColumnIndex("download_id"));
								DownloadManager.instance.remove(downloadId);
							}
						} catch (Exception e) {
							Log.e("AppStoreManager", "deleteAllDownload " + e.getMessage());
							e.printStackTrace();
						} finally {
							cursor.close();
						}
					}

					// The delete runs even when reading the rows failed, so the table is emptied
					// either way.
					try {
						((DatabaseHelper) appHelper.second).getWritableDatabase().execSQL("delete from downloadings");
					} catch (Exception e) {
						Log.e("AppStoreManager", "deleteAllDownload " + e.getMessage());
					}
				}

				DownloadManager downloadManager = DownloadManager.instance;
				ContentValues values = new ContentValues();
				values.put("deleted", Integer.valueOf(1));
				// Every provider row is flagged deleted through an update rather than removed
				// directly.
				downloadManager.resolver.update(downloadManager.contentUri, values, null, null);

				BrowserSession session = BrowserSession.instance;
				// Browser cleanup runs only when a session exists. Any failure there is printed,
				// and the file cleanup below still runs.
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

				File stateFile = new File(((Application) target).getCacheDir(), "browser_state.parcel");
				if (stateFile.exists()) {
					stateFile.delete();
				}

				// Only entries directly inside temp are deleted. A non-empty subdirectory stays,
				// because File.delete fails on it.
				File tempDir = ((Application) target).getExternalFilesDir("temp");
				if (tempDir != null && tempDir.isDirectory()) {
					File[] files = tempDir.listFiles();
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
	 * Type 5 has no case of its own, so it runs the default cleanup branch.
	 */
	public DownloadThread(ArrayMobileApp args) {
		super();
		taskType = 5;
		target = args;
	}

	/**
	 * Before this thread starts, the configurator must already name it as primary, or run throws
	 * IllegalStateException.
	 */
	public DownloadThread(VpnTunnelConfigurator reader) {
		super("AppStore Download Service");
		taskType = 0;
		target = reader;
	}

	/**
	 * Before this thread starts, the service must already hold it in updateThread, or run throws
	 * IllegalStateException.
	 */
	public DownloadThread(DownloadService downloadService) {
		super("Download Service");
		taskType = 2;
		target = downloadService;
	}
}
