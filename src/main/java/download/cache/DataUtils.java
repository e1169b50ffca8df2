package download.cache;

import android.net.Uri;

/** The downloads table and the meaning of its status codes (1xx running, 2xx success, 4xx/5xx failed). */
public final class DataUtils {
    public static final Uri contentUri = DownloadsContract.contentUri;

    /** Pending, running, paused or waiting (190..199): the existing row can be started again. */
    public static boolean isResumableStatus(int status) {
        return status >= 190 && status < 200;
    }

    /** Completed, with success (2xx) or with an error (4xx, 5xx). */
    public static boolean isFinished(int status) {
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }

    /** Completed with an error (4xx, 5xx). */
    public static boolean isError(int status) {
        return status >= 400 && status < 600;
    }
}
