/*
 * Copies a FileInputStream into a file, replacing the target, and reports any I/O failure as false
 * instead of throwing.
 */
package app.permission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

/** Various IO utils. */
public abstract class FileUtils {

    public static final int              flag                             = 0;

    static {
        Pattern.compile("[\\w%+,./=_-]+");
    }

    /**
     * Copies the stream into the target file, replacing an existing file.
     * Returns false when an I/O error occurs.
     */
    public static boolean copyStreamToFile(FileInputStream inputStream, File targetFile) {
        try {
            if (targetFile.exists()) {
                targetFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(targetFile);
            try {
                byte[] buf = new byte[4096];
                int    r;
                // Loops until read returns -1, and the input stream is left open for the caller to
                // close.
                while ((r = inputStream.read(buf)) >= 0) {
                    fos.write(buf, 0, r);
                }
                return true;
            } finally {
                // This finally block runs before the return value is delivered, so flush, fsync
                // and close all happen first; an IOException from flush or close reaches the outer
                // catch and makes the result false.
                fos.flush();
                try {
                    fos.getFD().sync();
                } catch (IOException ignored) {
                }
                fos.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

}
