package app.core2;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One open helper for the app's three SQLite files; {@code kind} picks the tables:
 * 2 the "Global" store (ddclient.db: accounts, certificate, desktop-app icons, log, settings),
 * 3 the content provider's store (traffic.db: portals, users, traffic, passwords),
 * 1 the app-store store (downloadings, iconCache), which the one-argument constructor opens.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public final int kind;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, int kind) {
        super(context, name, factory, version);
        this.kind = kind;
    }

    public DatabaseHelper(Context context) {
        this(context, "appstore.db", null, 1, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        switch (kind) {
            case 2:
                // port, autologin, speedTunnel and encrypt are read back with Integer.parseInt.
                db.execSQL("CREATE TABLE IF NOT EXISTS accounts (userId TEXT, url TEXT, port TEXT, \"desc\" TEXT, uname TEXT, prefs TEXT, hidden TEXT, portal_name TEXT, alias TEXT, autologin TEXT DEFAULT '0', speedTunnel TEXT DEFAULT '0', encrypt TEXT DEFAULT '0', certalias TEXT, isstartvpn INTEGER DEFAULT 0, enable_syferlock INTEGER DEFAULT 0, verify_cert INTEGER DEFAULT 1, save_password INTEGER DEFAULT 0, show_login_window INTEGER DEFAULT 0, enable_web_sso INTEGER DEFAULT 0, enable_web_auth INTEGER DEFAULT 0, lastmethod TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS certificate (certalias TEXT, cert_file_name TEXT, cert_subject TEXT, cert_issuer TEXT, save_password INTEGER DEFAULT 0, cert_password TEXT, cert_not_after TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS icons_desktopapp (iconsdd_ag_host TEXT, iconsdd_appid TEXT, iconsdd_update_date TEXT, iconsdd_icon BLOB)");
                db.execSQL("CREATE TABLE IF NOT EXISTS iconscache (owner TEXT, icon BLOB)");
                db.execSQL("CREATE TABLE IF NOT EXISTS log (level INTEGER, msg TEXT, ts DATETIME DEFAULT CURRENT_TIMESTAMP)");
                db.execSQL("CREATE TABLE IF NOT EXISTS settings (loglevel INTEGER, logenabled INTEGER)");
                // The settings table holds exactly one row: log level ERROR (6), logging off.
                if (DatabaseUtils.queryNumEntries(db, "settings") == 0) {
                    ContentValues settings = new ContentValues();
                    settings.put("loglevel", Integer.valueOf(6));
                    settings.put("logenabled", Integer.valueOf(0));
                    db.insert("settings", null, settings);
                }
                break;
            case 3:
                db.execSQL("CREATE TABLE IF NOT EXISTS portals (id INTEGER PRIMARY KEY AUTOINCREMENT, portal TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS users (id INTEGER PRIMARY KEY AUTOINCREMENT, user_value TEXT, portal_id INTEGER, login_type INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE IF NOT EXISTS traffic (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, bytes_in INTEGER, bytes_out INTEGER, ts DATETIME DEFAULT CURRENT_TIMESTAMP)");
                db.execSQL("CREATE TABLE IF NOT EXISTS passwords (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, auth_method TEXT, auth_server TEXT, user_pwd TEXT)");
                break;
            default:
                db.execSQL("CREATE TABLE IF NOT EXISTS downloadings (download_id INTEGER, app_id TEXT, need_notify INTEGER DEFAULT 0)");
                // iconPackage is unique: rows are written with insertWithOnConflict(REPLACE).
                db.execSQL("CREATE TABLE IF NOT EXISTS iconCache (iconPackage TEXT UNIQUE, iconVersionCode TEXT, iconBlob BLOB, iconlastupdate TEXT, inserttime TEXT)");
                break;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is created with IF NOT EXISTS, so running onCreate again adds what an older
        // file lacks and keeps the stored rows.
        onCreate(db);
    }
}
