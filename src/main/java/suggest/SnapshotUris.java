/*
 * Holds the snapshots content Uri, built by appending snapshots to ArraySnapshotProvider's
 * authority Uri.
 */
package suggest;

import android.net.Uri;

import net.zenlevik.mobilenow.browser.provider.ArraySnapshotProvider;

public interface SnapshotUris {
    public static final Uri snapshotUri = Uri.withAppendedPath(ArraySnapshotProvider.AUTHORITY_URI, "snapshots");
}
