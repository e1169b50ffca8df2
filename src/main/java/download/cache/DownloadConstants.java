package download.cache;

import android.util.Log;

/** Settings of the downloads stack. */
public final class DownloadConstants {
	/** Log level of the download update passes (android.util.Log levels). */
	public static final int LOG_LEVEL = Log.INFO;
}
