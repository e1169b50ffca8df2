package net.zenlevik.mobilenow.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import contract.PasswordsContract;
import contract.PortalContract;

/**
 * Portal and stored-password lookups over the TrafficDBProvider tables. One instance per process
 * ({@link #instance}, built by ArrayMobileApp); {@link #currentUserId} is the user row id of the account being
 * logged in (set by VpnCallbackStub). Passwords are stored as given (callers encrypt them with
 * AppHelper.encrypt and decrypt what {@link #getPassword} returns).
 */
public final class PasswordStore {
    public static PasswordStore instance;
    // The ContentResolver of the application.
    public Object contentResolver;
    public long currentUserId;

    /** Row id of the portal row for host, or -1 when there is none. */
    public long findPortalId(String host) {
        Cursor cursor = ((ContentResolver) contentResolver).query(PortalContract.CONTENT_URI, new String[]{"id"}, "portal = ?", new String[]{host}, null);
        if (cursor == null) {
            return -1L;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        } finally {
            cursor.close();
        }
    }

    /** The stored password of a user for one login method and auth server, or null. */
    public String getPassword(long userId, String method, String server) {
        Cursor cursor = ((ContentResolver) contentResolver).query(PasswordsContract.CONTENT_URI, new String[]{"user_pwd"},
                "user_id = ? AND auth_method = ? AND auth_server = ?", new String[]{String.valueOf(userId), method, server}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Stores a new password row; true when the row was inserted. */
    public boolean savePassword(long userId, String method, String server, String password) {
        ContentValues values = new ContentValues();
        values.put("user_id", Long.valueOf(userId));
        values.put("auth_method", method);
        values.put("auth_server", server);
        values.put("user_pwd", password);
        try {
            return ((ContentResolver) contentResolver).insert(PasswordsContract.CONTENT_URI, values) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Forgets every stored password of a user. */
    public void deletePasswords(long userId) {
        ((ContentResolver) contentResolver).delete(PasswordsContract.CONTENT_URI, "user_id = ?", new String[]{String.valueOf(userId)});
    }
}
