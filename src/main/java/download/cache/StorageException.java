package download.cache;

/** A download cannot be stored; status is the download status code to record (198, 199). */
public class StorageException extends Exception {
    public final int status;

    public StorageException(int status, String message) {
        super(message);
        this.status = status;
    }
}
