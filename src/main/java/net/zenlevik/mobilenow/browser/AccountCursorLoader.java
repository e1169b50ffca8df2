package net.zenlevik.mobilenow.browser;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;

/**
 * Cursor loader with the projection of the account columns.
 */
public final class AccountCursorLoader extends CursorLoader {
    /**
     * A cursor using this projection has account name at index 0, account type at 1 and root id at
     * 2.
     */
    public static final String[] projection = new String[] {
            "account_name",
            "account_type",
            "root_id"
    };

    /**
     * Constructs a new AccountCursorLoader.
     */
    public AccountCursorLoader(Context context, Uri uri, String[] selectFields, String where, String[] args,
            String order) {
        super(context, uri, selectFields, where, args, order);
    }
}
