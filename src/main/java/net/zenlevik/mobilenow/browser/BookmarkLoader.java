/*
 * Loads, off the UI thread, what the add or edit bookmark screen needs: the target bookmark's id,
 * parent, account and title, its parent folder's title, and the parent of the most recently
 * modified bookmark. context and args must be set before a load, and args supplies "url", "_id"
 * and "check_for_dupe". Any value that is not found stays -1 or null in the BookmarkLoadResult.
 */
package net.zenlevik.mobilenow.browser;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import provider.Bookmarks;

/**
 * AsyncTaskLoader for loading the information shown when adding/editing a bookmark.
 */
public final class BookmarkLoader extends AsyncTaskLoader {
    public Bundle args;
    public Context context;

    /**
     * Constructs a new BookmarkLoader for the AddBookmarkPage.
     */
    public BookmarkLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        final Bundle args = this.args;
        final ContentResolver resolver = context.getContentResolver();
        final BookmarkLoadResult result = new BookmarkLoadResult();
        // -1 means "not found" for each id, and BookmarkLoaderCallbacks tests against it.
        result.id = -1;
        result.parentId = -1;
        result.lastId = -1;
        Cursor c = null;

        try {
            final String url = args.getString("url");
            result.id = args.getLong("_id", -1);
            // The duplicate check runs only without an explicit _id and with a non-empty url. The
            // id is taken only when exactly one row has that url, so zero or several matches leave
            // it at -1.
            if (args.getBoolean("check_for_dupe") && result.id == -1 &&
                    !TextUtils.isEmpty(url)) {
                c = resolver.query(Bookmarks.CONTENT_URI, new String[] {
                        "_id"
                }, "url=?", new String[] {
                    url
                }, null);
                if (c.getCount() == 1) {
                    if (c.moveToFirst()) {
                        result.id = c.getLong(0);
                    }
                }
                // Closed here because c is reassigned below, and finally closes only the cursor c
                // holds last.
                c.close();
            }

            // Parent information
            if (result.id != -1) {
                c = resolver.query(ContentUris.withAppendedId(Bookmarks.CONTENT_URI,
                        result.id), new String[] {
                        "parent", "account_name",
                        "account_type",
                        "title"
                }, null, null, null);
                if (c.moveToFirst()) {
                    result.parentId = c.getLong(0);
                    result.accountName = c.getString(1);
                    result.accountType = c.getString(2);
                    result.title = c.getString(3);
                }
                c.close();
                // Uses the parentId read above, so if the bookmark row was missing this queries id
                // -1 and parentTitle stays null unless a row matches.
                c = resolver.query(ContentUris.withAppendedId(Bookmarks.CONTENT_URI,
                        result.parentId),
                        new String[] {
                            "title"
                        }, null, null, null);
                if (c.moveToFirst()) {
                    result.parentTitle = c.getString(0);
                }
                c.close();
            }

            // Last parent information
            c = resolver.query(Bookmarks.CONTENT_URI, new String[] {
                "parent"
            }, null, null, "modified DESC LIMIT 1");

            // With no rows at all, lastId stays -1. The id read here is the parent folder, and its
            // own row supplies the title and account.
            if (c.moveToFirst()) {
                final long id = c.getLong(0);
                // This cursor is closed before c is replaced; the next one is left to finally.
                c.close();
                c = resolver.query(Bookmarks.CONTENT_URI, new String[] {
                        "title", "account_name",
                        "account_type"
                }, "_id=?", new String[] {
                    Long.toString(id)
                }, null);
                if (c.moveToFirst()) {
                    result.lastId = id;
                    result.lastTitle = c.getString(0);
                    result.lastAccountName = c.getString(1);
                    result.lastAccountType = c.getString(2);
                }
            }

            return result;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void onStartLoading() {
        // Forces a load on every start, so each start queries the provider again instead of
        // reusing an earlier result.
        forceLoad();
    }
}
