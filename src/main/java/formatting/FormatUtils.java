package formatting;

import java.util.Locale;

/** Sizes as the app list shows them beside a download's progress. */
public final class FormatUtils {
	/** Bytes in B, KB or MB (1024-based), one decimal: 65536 → "64.0KB". */
	public static String formatSize(long size) {
		if (size >= 1024L * 1024L) {
			return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024.0));
		}
		if (size >= 1024L) {
			return String.format(Locale.US, "%.1fKB", size / 1024.0);
		}
		return size + "B";
	}
}
