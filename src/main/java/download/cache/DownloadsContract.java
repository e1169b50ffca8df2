package download.cache;

import android.net.Uri;

/** The downloads table of the (platform-style) downloads provider. */
public final class DownloadsContract {
    public static final Uri contentUri = Uri.parse("content://downloads/my_downloads");
}
