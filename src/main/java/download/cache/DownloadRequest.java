package download.cache;

import android.net.Uri;
import android.os.Environment;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;

/** One download to enqueue with DownloadManager.enqueue: source, destination file and options. */
public final class DownloadRequest {
    public final Uri uri;
    public Uri destinationUri;
    public String title;
    public String mimeType;
    public int allowedNetworkTypes = ~0;
    public boolean allowedOverRoaming = true;
    public boolean visibleInDownloadsUi = true;
    public final ArrayList<Pair<String, String>> requestHeaders = new ArrayList<>();

    /** Only http and https sources can be downloaded. */
    public DownloadRequest(Uri uri) {
        if (uri == null) {
            throw new NullPointerException();
        }
        String scheme = uri.getScheme();
        if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
            throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
        }
        this.uri = uri;
    }

    /** The file is stored under this name in the public Download directory. */
    public void setDestinationName(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        this.destinationUri = Uri.fromFile(new File(dir, name));
    }

    public void addRequestHeader(String header, String value) {
        requestHeaders.add(Pair.create(header, value));
    }
}
