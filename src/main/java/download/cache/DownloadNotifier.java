package download.cache;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Collection;

import formatting.FormatUtils;
import net.zenlevik.mobilenow.R;

/**
 * The downloads' notifications: a visible download (visibility 0) shows its progress while it
 * runs; the notification goes when it finishes, is deleted or its row is gone.
 */
public final class DownloadNotifier {
	public final Context context;
	public final NotificationManager manager;

	public DownloadNotifier(Context context) {
		this.context = context;
		this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel("downloads", context.getString(R.string.downloads), NotificationManager.IMPORTANCE_LOW));
	}

	public void cancelNotification(long id) {
		manager.cancel("download", (int) id);
	}

	/** Brings the notifications in line with the downloads. */
	public void persist(Collection<DownloadInfo> downloads) {
		for (DownloadInfo info : downloads) {
			if (info.visibility != 0 || info.deleted || !DataUtils.isResumableStatus(info.code)) {
				cancelNotification(info.id);
				continue;
			}
			Notification notification = new Notification.Builder(context, "downloads")
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setContentTitle(info.title)
					.setContentText(FormatUtils.formatSize(info.downloadedSize) + (info.totalSize > 0 ? "/" + FormatUtils.formatSize(info.totalSize) : ""))
					.setProgress((int) Math.max(info.totalSize, 0), (int) info.downloadedSize, info.totalSize <= 0)
					.setOngoing(true)
					.build();
			manager.notify("download", (int) info.id, notification);
		}
	}
}
