package net.zenlevik.mobilenow.downloader.provider;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.IBinder;

import java.io.File;
import java.util.HashMap;
import java.util.TreeMap;

import app.core2.DownloadThread;
import app.net.VpnTunnelConfigurator;
import download.cache.DataUtils;
import download.cache.DownloadInfo;
import download.cache.DownloadNotifier;
import net.zenlevik.mobilenow.R;

/**
 * Performs the rows of the downloads table: every change of the table (and every start) runs an
 * update pass (DownloadThread 2) that starts pending downloads and removes deleted ones, and the
 * app-store sync (DownloadThread 0 on appStore) that hands progress to the app list.
 */
public final class DownloadService extends Service {
	public DownloadThread updateThread;
	public boolean updatePending;
	public final HashMap<Long, DownloadInfo> downloads = new HashMap<>();
	public DownloadNotifier notifier;
	/** The notifier also keeps the notifications in line with the map after each pass. */
	public DownloadNotifier store;
	public final VpnTunnelConfigurator appStore = new VpnTunnelConfigurator();
	public ContentObserver observer;

	@Override
	public void onCreate() {
		super.onCreate();
		notifier = store = new DownloadNotifier(this);
		// Started with startForegroundService at connect: it must run in the foreground.
		// The pass stops the service once no download runs, and the notification goes with it.
		startForeground(9001, new Notification.Builder(this, "downloads").setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(getString(R.string.downloads)).setContentText(getString(R.string.downloads_running)).build());
		appStore.service = this;
		appStore.data = new TreeMap<Long, DownloadInfo>();
		appStore.secondary = notifier;
		observer = new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				updateFromProvider();
			}
		};
		getContentResolver().registerContentObserver(DataUtils.contentUri, true, observer);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		updateFromProvider();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Asks for another update pass, starting the pass thread when none runs, and an app-store sync. */
	public void updateFromProvider() {
		synchronized (this) {
			updatePending = true;
			if (updateThread == null) {
				updateThread = new DownloadThread(this);
				updateThread.start();
			}
		}
		appStore.startWorker();
	}

	/** Drops a download whose row is gone: a running one counts as cancelled (490) and stops, its file goes. */
	public static void removeDownload(DownloadService service, long id) {
		DownloadInfo info = service.downloads.get(id);
		if (info.code == 192) {
			info.code = 490;
		}
		info.deleted = true;
		if (info.storageType != 0 && info.filePath != null) {
			new File(info.filePath).delete();
		}
		service.notifier.cancelNotification(info.id);
		service.downloads.remove(info.id);
	}
}
