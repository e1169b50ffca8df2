/*
 * Exposes four SQLite tables (portals, users, traffic, passwords) through a content provider under
 * one authority. URI_MATCHER maps each request Uri to a code whose value modulo 100 is the table's
 * index in TABLE_NAMES. Item Uris, which end in a numeric id, add an "id = N" condition to the
 * request. delete, update and insert notify the content resolver after writing so that observers
 * of the Uri refresh, while query just returns a cursor. dbHelper is created in onCreate and must
 * exist before any other method runs.
 */
package net.zenlevik.mobilenow.data;

import app.core2.DatabaseHelper;

import contract.PasswordsContract;
import contract.PortalContract;
import contract.TrafficContract;
import contract.UserContract;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class TrafficDBProvider extends ContentProvider {
    /**
     * Collection codes 0 to 3 double as indexes into TABLE_NAMES, so their order must match that
     * array.
     */
    private static final int PORTALS = 0;
    private static final int PORTALS_ID = 100;
    private static final int USERS = 1;
    private static final int USERS_ID = 101;
    private static final int TRAFFIC = 2;
    private static final int TRAFFIC_ID = 102;
    private static final int PASSWORDS = 3;
    private static final int PASSWORDS_ID = 103;
    /**
     * Every pattern below is registered under this authority; a Uri with any other authority
     * matches nothing and is rejected as unknown.
     */
    private static final String AUTHORITY = "net.zenlevik.mobilenow.data";

    public static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "portals", PORTALS);
        // "#" matches only a path segment made of digits, so for item Uris the id later read from
        // segment 1 is numeric.
        URI_MATCHER.addURI(AUTHORITY, "portals/#", PORTALS_ID);
        URI_MATCHER.addURI(AUTHORITY, "users", USERS);
        URI_MATCHER.addURI(AUTHORITY, "users/#", USERS_ID);
        URI_MATCHER.addURI(AUTHORITY, "traffic", TRAFFIC);
        URI_MATCHER.addURI(AUTHORITY, "traffic/#", TRAFFIC_ID);
        URI_MATCHER.addURI(AUTHORITY, "passwords", PASSWORDS);
        URI_MATCHER.addURI(AUTHORITY, "passwords/#", PASSWORDS_ID);
    }

    /**
     * Order is fixed by the collection codes: index 0 is portals, 1 users, 2 traffic, 3 passwords.
     */
    public static final String[] TABLE_NAMES = {"portals", "users", "traffic",
            "passwords"};

    public DatabaseHelper dbHelper;

    public boolean onCreate() {
        Context context = getContext();
        // Every operation below gets its database from this helper.
        dbHelper = new DatabaseHelper(context, "traffic.db", null, 1,3);
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case PORTALS:
            case USERS:
            case TRAFFIC:
            case PASSWORDS:
                // For collection codes the code itself is the table index, and the caller's
                // selection is used unchanged; a null selection deletes every row of the table.
                count = db.delete(TABLE_NAMES[match], selection, selectionArgs);
                break;
            case PORTALS_ID:
            case USERS_ID:
            case TRAFFIC_ID:
            case PASSWORDS_ID:
                StringBuilder whereBuilder = new StringBuilder();
                if (selection != null && selection.length() > 0) {
                    whereBuilder.append("( ");
                    whereBuilder.append(selection);
                    whereBuilder.append(" ) AND ");
                }
                // The caller's selection is wrapped in parentheses so that an OR inside it cannot
                // escape the id condition; for example, "users/7" with selection "name = ?"
                // becomes "( name = ? ) AND id = 7" on table index 101 % 100 = 1.
                String idSelection = whereBuilder + "id = " + uri.getPathSegments().get(1);
                // Item codes are the table index plus 100
                count = db.delete(TABLE_NAMES[match % 100], idSelection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
        Context context = getContext();
        // Notification goes out on the requested Uri even when no rows were removed.
        context.getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String mimeType;
        int match = URI_MATCHER.match(uri);
        // Collection Uris report a vnd.android.cursor.dir type and item Uris a
        // vnd.android.cursor.item type, each ending in the table name.
        switch (match) {
            case PORTALS:
                mimeType = "vnd.android.cursor.dir/net.zenlevik.mobilenow.data/portals";
                break;
            case USERS:
                mimeType = "vnd.android.cursor.dir/net.zenlevik.mobilenow.data/users";
                break;
            case TRAFFIC:
                mimeType = "vnd.android.cursor.dir/net.zenlevik.mobilenow.data/traffic";
                break;
            case PASSWORDS:
                mimeType = "vnd.android.cursor.dir/net.zenlevik.mobilenow.data/passwords";
                break;
            case PORTALS_ID:
                mimeType = "vnd.android.cursor.item/net.zenlevik.mobilenow.data/portals";
                break;
            case USERS_ID:
                mimeType = "vnd.android.cursor.item/net.zenlevik.mobilenow.data/users";
                break;
            case TRAFFIC_ID:
                mimeType = "vnd.android.cursor.item/net.zenlevik.mobilenow.data/traffic";
                break;
            case PASSWORDS_ID:
                mimeType = "vnd.android.cursor.item/net.zenlevik.mobilenow.data/passwords";
                break;
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
        return mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri insertUri;
        int match = URI_MATCHER.match(uri);
        // Only collection Uris are accepted; an item Uri such as "portals/3" falls to the default
        // branch and throws.
        switch (match) {
            case PORTALS:
                long rowId = db.insert(TABLE_NAMES[PORTALS], null, values);
                // A failed SQLite insert returns -1, which leaves insertUri null.
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(PortalContract.CONTENT_URI, rowId);
                } else {
                    insertUri = null;
                }
                break;
            case USERS:
                long userRowId = db.insert(TABLE_NAMES[USERS], null, values);
                if (userRowId > 0) {
                    insertUri = ContentUris.withAppendedId(UserContract.CONTENT_URI, userRowId);
                } else {
                    insertUri = null;
                }
                break;
            case TRAFFIC:
                long trafficRowId = db.insert(TABLE_NAMES[TRAFFIC], null, values);
                if (trafficRowId > 0) {
                    insertUri = ContentUris.withAppendedId(TrafficContract.CONTENT_URI, trafficRowId);
                } else {
                    insertUri = null;
                }
                break;
            case PASSWORDS:
                long passwordRowId = db.insert(TABLE_NAMES[PASSWORDS], null, values);
                if (passwordRowId > 0) {
                    insertUri = ContentUris.withAppendedId(PasswordsContract.CONTENT_URI, passwordRowId);
                } else {
                    insertUri = null;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
        // A null result from a failed insert throws the same "Unknown URL" exception as an
        // unmatched Uri, so callers never receive null, and observers are notified on the new
        // row's Uri rather than the request Uri.
        if (insertUri != null) {
            Context context = getContext();
            context.getContentResolver().notifyChange(insertUri, null);
        } else {
            throw new IllegalArgumentException("Unknown URL");
        }
        return insertUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        // -1 is UriMatcher.NO_MATCH; the check must come before the modulo below, which would
        // otherwise give a negative index.
        if (match == -1) {
            throw new IllegalArgumentException("Unknown URL");
        }
        String idWhere = null;
        switch (match) {
            case PORTALS_ID:
            case USERS_ID:
            case TRAFFIC_ID:
            case PASSWORDS_ID:
                idWhere = "id = " + uri.getPathSegments().get(1);
                break;
        }
        // match % 100 maps both kinds of code to the table; for example, TRAFFIC_ID 102 gives
        // index 2, "traffic". concatenateWhere joins the id condition and the selection with AND,
        // or returns one alone when the other is empty, so collection queries use just the
        // caller's selection.
        return db.query(TABLE_NAMES[match % 100], projection,
                DatabaseUtils.concatenateWhere(idWhere, selection), selectionArgs,
                null, null, sortOrder, null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case PORTALS:
            case USERS:
            case TRAFFIC:
            case PASSWORDS:
                count = db.update(
                        TABLE_NAMES[match], values, selection, selectionArgs);
                break;
            case PORTALS_ID:
            case USERS_ID:
            case TRAFFIC_ID:
            case PASSWORDS_ID:
                StringBuilder whereBuilder = new StringBuilder();
                if (selection != null && selection.length() > 0) {
                    whereBuilder.append("( ");
                    whereBuilder.append(selection);
                    whereBuilder.append(" ) AND ");
                }
                // Same combination as in delete: the caller's selection in parentheses, then AND
                // with the id taken from the Uri.
                String idSelection = whereBuilder + "id = " + uri.getPathSegments().get(1);
                count = db.update(TABLE_NAMES[match % 100], values, idSelection,
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
        Context context = getContext();
        // Observers are notified on the requested Uri even when count is 0.
        context.getContentResolver().notifyChange(uri, null);
        return count;
    }
}
