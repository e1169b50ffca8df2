package net.zenlevik.mobilenow.browser;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * An entry read from the first three columns of a cursor row.
 */
public final class BookmarkEntry {
    public final String title;
    public final String url;
    public final long id;
    public String displayName;

    /**
     * Constructs a new BookmarkEntry.
     */
    public BookmarkEntry(Activity activity, Cursor cursor) {
        title = cursor.getString(0);
        url = cursor.getString(1);
        id = cursor.getLong(2);
        displayName = title;
        // A null or empty title shows the untitled string, while title itself keeps the raw value.
        if (TextUtils.isEmpty(displayName)) {
            displayName = activity.getString(R.string.untitled);
        }
    }

    public String toString() {
        return displayName;
    }
}
