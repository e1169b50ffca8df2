/*
 * Holds the thumbnails content Uri, formed by appending thumbnails to BrowserContract's base Uri.
 */
package suggest;

import android.net.Uri;

import data.BrowserContract;

public interface ThumbnailUris {
    public static final Uri thumbnailUri = Uri.withAppendedPath(BrowserContract.baseUri, "thumbnails");
}
