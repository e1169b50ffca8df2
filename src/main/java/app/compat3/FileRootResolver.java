/*
 * Maps a content Uri to a file under one of several named root directories. The first segment of
 * the encoded path picks a root from roots, and the decoded rest is resolved under it. The result
 * is canonicalised and must stay inside that root, or SecurityException is thrown. An unknown root
 * name throws IllegalArgumentException.
 */
package app.compat3;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class FileRootResolver {
    public final HashMap roots;
    public final String authority;

    public FileRootResolver(String authority) {
        this.roots = new HashMap();
        this.authority = authority;
    }

    public final File getFileForUri(Uri uri) {
        boolean startsWith;
        String encodedPath = uri.getEncodedPath();
        // For "/docs/a%20b.txt" the next '/' is at index 5, giving root "docs" and relative path
        // "a b.txt". With no second '/', indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        int indexOf = encodedPath.indexOf(47, 1);
        String rootName = Uri.decode(encodedPath.substring(1, indexOf));
        String relativePath = Uri.decode(encodedPath.substring(indexOf + 1));
        File root = (File) this.roots.get(rootName);
        if (root != null) {
            File file = new File(root, relativePath);
            try {
                // Resolving ".." and links before the prefix check, which ends at a separator, keeps a
                // relative path from leaving the root.
                File canonicalFile = file.getCanonicalFile();
                // Appending '/' to both sides means root /data/x matches /data/x/f and /data/x
                // itself, but not /data/xy/f.
                startsWith = (canonicalFile.getPath() + '/').startsWith(root.getPath() + '/');
                file = canonicalFile;
            } catch (IOException e) {
                StringBuilder sb = new StringBuilder("Failed to resolve canonical path for ");
                sb.append(file);
                throw new IllegalArgumentException(sb.toString());
            }
            if (!startsWith) {
                throw new SecurityException("Resolved path jumped beyond configured root");
            }
            return file;
        }
        throw new IllegalArgumentException("Unable to find configured root for " + uri);
    }
}
