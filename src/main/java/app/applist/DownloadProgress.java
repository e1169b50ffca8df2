package app.applist;

/**
 * downloadId is fixed at construction; totalSize and the other fields remain mutable.
 */
public final class DownloadProgress {
    public final long downloadId;
    public long totalSize;
    public long downloadedSize = 0;
    public String sizeText;

    public double percent;
    public int status;

    public String percentText;

    public DownloadProgress(long downloadId, long totalSize) {
        this.downloadId = downloadId;
        this.totalSize = totalSize;
    }
}
