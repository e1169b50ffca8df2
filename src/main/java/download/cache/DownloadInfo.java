package download.cache;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import net.zenlevik.mobilenow.downloader.provider.DownloadService;

/**
 * One row of the downloads table as the update passes see it (Reader fills it from a cursor).
 * touch starts a pending row on its own thread, which fetches uri over HTTP with the stored header
 * lines into the hint file and writes current_bytes, total_bytes and the final status back.
 */
public final class DownloadInfo implements Runnable {
	public final Context context;
	public final DownloadNotifier notifier;
	public long id;
	public String uri;
	public String headers;
	public String hint;
	/** The file being written (_data). */
	public String filePath;
	public String title;
	/** destination: 4 = the hint file the app chose. */
	public int storageType;
	public int visibility;
	public int control;
	/** status: 190 pending, 192 running, 200 done, 4xx/5xx failed, 490 cancelled. */
	public int code;
	/** 1 while a download thread runs for this row. */
	public int state;
	public volatile boolean deleted;
	public long totalSize;
	public long downloadedSize;

	public DownloadInfo(Context context, DownloadNotifier notifier) {
		this.context = context;
		this.notifier = notifier;
	}

	/** Starts the download thread of a pending or interrupted row that is not paused or deleted. */
	public void touch(long now) {
		if (state == 1 || deleted || control != 0 || (code != 190 && code != 192)) {
			return;
		}
		state = 1;
		new Thread(this, "Download " + id).start();
	}

	/** When a row waiting to retry (194) may run again; this stack does not delay retries. */
	public long computeDelay(long now) {
		return now;
	}

	@Override
	public void run() {
		ContentResolver resolver = context.getContentResolver();
		Uri row = ContentUris.withAppendedId(DataUtils.contentUri, id);
		File file = hint != null ? new File(Uri.parse(hint).getPath()) : new File(context.getCacheDir(), "download-" + id);
		ContentValues values = new ContentValues();
		HttpURLConnection connection = null;
		int status;
		try {
			connection = (HttpURLConnection) new URL(uri).openConnection();
			for (String line : headers == null ? new String[0] : headers.split("\n")) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					connection.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
			int response = connection.getResponseCode();
			if (response != 200) {
				// 494: an HTTP answer that is neither success nor a 4xx/5xx error
				status = response >= 400 && response < 600 ? response : 494;
			} else {
				values.put("status", 192);
				values.put("total_bytes", connection.getContentLengthLong());
				values.put("_data", file.getPath());
				resolver.update(row, values, null, null);
				file.getParentFile().mkdirs();
				long current = 0;
				long reported = 0;
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					for (int n; !deleted && (n = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, n);
						current += n;
						// progress is written at most every 300 ms, and once at the end
						if (System.currentTimeMillis() - reported >= 300) {
							reported = System.currentTimeMillis();
							values.clear();
							values.put("current_bytes", current);
							resolver.update(row, values, null, null);
						}
					}
				}
				values.clear();
				values.put("current_bytes", current); // written with the final status: all bytes and done come together
				status = deleted ? 490 : 200;
			}
		} catch (IOException e) {
			values.clear();
			status = 495;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (status != 200) {
			file.delete();
		}
		values.put("status", status);
		// under the lock of the update pass, which reads the rows and starts downloads: no pass reads the row as
		// running before this and sees the thread gone after it, which would start the row again
		synchronized (((DownloadService) context).downloads) {
			resolver.update(row, values, null, null);
			state = 0;
		}
	}

	/** Reads rows of the downloads table into DownloadInfo objects. */
	public static final class Reader {
		public final ContentResolver resolver;
		public final Cursor cursor;

		public Reader(ContentResolver resolver, Cursor cursor) {
			this.resolver = resolver;
			this.cursor = cursor;
		}

		public DownloadInfo createInfo(Context context, DownloadNotifier notifier) {
			DownloadInfo info = new DownloadInfo(context, notifier);
			updateFrom(info);
			return info;
		}

		/** Copies the cursor's current row into info. */
		public void updateFrom(DownloadInfo info) {
			info.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			info.uri = string("uri");
			info.headers = string("headers");
			info.hint = string("hint");
			info.filePath = string("_data");
			info.title = string("title");
			info.storageType = (int) number("destination");
			info.visibility = (int) number("visibility");
			info.control = (int) number("control");
			info.code = (int) number("status");
			info.deleted = number("deleted") == 1;
			info.totalSize = number("total_bytes");
			info.downloadedSize = number("current_bytes");
		}

		private String string(String column) {
			return cursor.getString(cursor.getColumnIndexOrThrow(column));
		}

		private long number(String column) {
			return cursor.getLong(cursor.getColumnIndexOrThrow(column));
		}
	}
}
