package net.zenlevik.mobilenow.downloader.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The wakeup alarm of the download update pass (DownloadThread.scheduleWakeup): starts DownloadService. */
public final class DownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, DownloadService.class));
	}
}
