/*
 * Manages download storage space and a SQLite store of accounts, certificates, desktop-app icons,
 * settings and log rows. ensureFreeSpace maps a destination code to a root directory and measures
 * its free space against limits the constructor derives from integer resources. When space is
 * short it calls discardPurgeableFiles, which deletes completed downloads oldest first through the
 * downloads content provider, and removeSpuriousFiles, which deletes files no download row points
 * at; then it measures again. Every database method casts dataRoot to DatabaseHelper and runs
 * inside synchronized(this), so those statements never overlap on one instance. Passwords pass
 * through AppHelper.encrypt before storage and AppHelper.decrypt on read.
 */
package download.cache;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.account.AccountInfo;
import app.cache.IconCacheBrowser;
import app.core.AppUtils;
import app.core2.AppHelper;
import app.core2.DatabaseHelper;
import app.core2.DownloadThread;
import app.dispatch.TaskRunner;
import net.zenlevik.mobilenow.vpnview.KeyManagerAct;
import net.zenlevik.mobilenow.R;
import vpn.sdk.VpnState;

public final class StorageManager {
    /**
     * Shared object created lazily by getInstance; the constructor itself does not set it.
     */
    public static StorageManager instance = null;
    /**
     * Instance whose logLevel decides whether logDebug prints anything.
     */
    public static StorageManager loggingInstance = null;
    public Context context;
    public Object externalDir;
    public Object cacheDir;
    // Holds the download cache directory, and the database helper in the database methods.
    public Object dataRoot;
    /**
     * Low-space threshold in bytes, a configured percentage of maxCacheSize; static, so each
     * constructor call overwrites it for all instances.
     */
    public static long minFreeSpace;
    /**
     * Byte budget for the app cache directory, converted from megabytes in the constructor.
     */
    public static long maxCacheSize;
    /**
     * Level read from the settings table by getLogLevel; logDebug prints when it is at or below
     * Log.DEBUG.
     */
    public int logLevel = 0;
    /**
     * Non-zero enables writeLog; loaded from the settings table by getLogLevel.
     */
    public int loggingEnabled = 0;
    // Holds either the worker thread or the certificate listener.
    public Object worker = null;

    public StorageManager() {
    }

    public StorageManager(Context context) {
        this.context = context;
        // Megabytes become bytes: a resource value of 100 gives 100 × 1048576 = 104857600.
        maxCacheSize = (long) (context.getResources().getInteger(R.integer.download_cache_size_mb) * 1048576);
        // Percent of the cache budget: with 10 percent and the 104857600 budget above this is
        // 10485760 bytes.
        minFreeSpace = context.getResources().getInteger(R.integer.download_low_space_percent) * maxCacheSize / 100L;
        this.cacheDir = context.getCacheDir();
        this.externalDir = Environment.getExternalStorageDirectory();
        this.dataRoot = Environment.getDownloadCacheDirectory();
        // Starts the background DownloadThread as soon as the directories and limits are set.
        this.startWorker();
    }

    /**
     * Prints through Log.d only when loggingInstance's level allows debug output.
     */
    public static void logDebug(String tag, String message) {
        if (loggingInstance.logLevel <= Log.DEBUG) {
            Log.d(tag, message);
        }
    }

    /**
     * Synchronized on the class so concurrent first calls build one object; later calls ignore the
     * context argument and return the existing instance.
     */
    public static synchronized StorageManager getInstance(Context context) {
        if (instance == null) {
            instance = new StorageManager(context);
        }

        return instance;
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal, for example O'Brien
     * becomes O''Brien; null and empty strings come back unchanged.
     */
    public static String escapeQuotes(String value) {
        if (value != null && value.length() != 0) {
            value = value.replace("'", "''");
        }

        return value;
    }

    /**
     * Stores a certificate row and then notifies the listener held in worker so it can act on the
     * new alias.
     */
    public void addCertificate(String alias, String fileName, String subject, String issuer, String notAfter, boolean savePassword, String password) {
        synchronized (this) {
            try {
                SQLiteDatabase db = ((DatabaseHelper) this.dataRoot).getWritableDatabase();
                String savePasswordValue;
                // With savePassword the password is encrypted and the flag written as 1; otherwise
                // the flag is 0 and the password is dropped, so getCertPassword returns null for
                // this alias.
                if (savePassword) {
                    password = AppHelper.encrypt(password);
                    savePasswordValue = "1";
                } else {
                    savePasswordValue = "0";
                    password = null;
                }

                db.execSQL("INSERT INTO certificate ( certalias,cert_file_name, cert_subject, cert_issuer, save_password, cert_password, cert_not_after) values('" + escapeQuotes(alias) + "','" + escapeQuotes(fileName) + "','" + escapeQuotes(subject) + "','" + escapeQuotes(issuer) + "','" + savePasswordValue + "','" + password + "','" + escapeQuotes(notAfter) + "')");
                // The listener's target receives the alias before the task is queued, so the
                // TaskRunner reads the new value.
                IconCacheBrowser listener = (IconCacheBrowser) this.worker;
                if (listener != null) {
                    KeyManagerAct keyManager = (KeyManagerAct) listener.target;
                    keyManager.alias = alias;
                    AppUtils.execute(new TaskRunner(28, keyManager));
                }
            } catch (Exception e) {
                // Any failure, including a database error, is only logged; the caller gets no
                // signal.
                Log.e("Global", "addCertificate " + e.getMessage());
            }
        }
    }

    /**
     * Returns true when at least one accounts row has this url and port; query errors are logged
     * and give false.
     */
    public boolean accountExists(String host, String port) {
        Log.i("Global", "accountExists host: " + host);
        boolean exists = false;
        synchronized (this) {
            Cursor cursor = null;

            try {
                cursor = ((DatabaseHelper) this.dataRoot).getReadableDatabase().rawQuery("SELECT * from accounts where url='" + escapeQuotes(host) + "' AND port='" + escapeQuotes(port) + "'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    exists = true;
                }
            } catch (Exception e) {
                Log.e("Global", "getAccount by userid " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return exists;
        }
    }

    /**
     * Removes every certificate row with the given alias; the certificate file on disk is left as
     * it is.
     */
    public void deleteCertificate(String alias) {
        synchronized (this) {
            try {
                ((DatabaseHelper) this.dataRoot).getWritableDatabase().execSQL("DELETE FROM certificate WHERE certalias='" + escapeQuotes(alias) + "'");
            } catch (Exception e) {
                Log.e("Global", "deleteCertificate " + e.getMessage());
            }
        }
    }

    // Deletes completed downloads, oldest first, until targetBytes have been freed.
    public void discardPurgeableFiles(int destination, long targetBytes) {
        Context context = this.context;
        Log.i("DownloadManager", "discardPurgeableFiles: destination = " + destination + ", targetBytes = " + targetBytes);
        // Destination 5 is queried as itself; every other code is queried as destination 2.
        String[] selectionArgs = new String[]{destination == 5 ? String.valueOf(destination) : String.valueOf(2)};
        // Only rows with status 200 are candidates, sorted by lastmod ascending so the oldest are
        // removed first.
        Cursor cursor = context.getContentResolver().query(DownloadsContract.contentUri, null, "( status = '200' AND destination = ? )", selectionArgs, "lastmod");
        if (cursor == null) {
            return;
        }
        // Declared outside the try so the summary log after the finally block can report it.
        long freed;

        try {
            int dataColumn = cursor.getColumnIndex("_data");
            freed = 0L;
            // The target is checked before each row: with a 10 MB target and files of 4, 5 and 3
            // MB, all three go, because 9 MB is still short, and freed ends at 12 MB.
            while (cursor.moveToNext() && freed < targetBytes) {
                String path = cursor.getString(dataColumn);
                // Rows without a data path are skipped and their rows kept.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                // The length is counted before the delete, so freed reflects sizes as listed,
                // whether or not the delete succeeds.
                freed += file.length();
                file.delete();
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                // The provider row is removed too, so later queries no longer list the download.
                context.getContentResolver().delete(ContentUris.withAppendedId(DownloadsContract.contentUri, id), null, null);
            }
        } finally {
            cursor.close();
        }

        Log.i("DownloadManager", "Purged files, freed " + freed + " for " + targetBytes + " requested");
    }

    // Throws when the destination cannot hold the given number of bytes, even after purging.
    public void ensureFreeSpace(int destination, String path, long bytes) throws StorageException {
        synchronized (this) {
            this.logLevel = 0;
        }

        // The path only matters for destination 4, but it is required for every code.
        if (path == null) {
            throw new IllegalArgumentException("path can't be null");
        } else {
            File root = null;
            // Codes 1 to 3 share the app cache directory, 4 picks whichever root the path starts
            // with, and any other code leaves root null and fails below.
            switch (destination) {
                case 0:
                    root = (File) this.externalDir;
                    break;
                case 1:
                case 2:
                case 3:
                    root = (File) this.cacheDir;
                    break;
                case 4:
                    if (path.startsWith(((File) this.externalDir).getPath())) {
                        root = (File) this.externalDir;
                    } else if (path.startsWith(((File) this.cacheDir).getPath())) {
                        root = (File) this.cacheDir;
                    } else if (path.startsWith(((File) this.dataRoot).getPath())) {
                        root = (File) this.dataRoot;
                    }
                    break;
                case 5:
                    root = (File) this.dataRoot;
            }

            if (root == null) {
                throw new IllegalStateException("invalid combination of destination: " + destination + ", path: " + path);
            } else {
                synchronized (this) {
                    // Zero bytes needs no space check, but the destination and path are still
                    // validated first.
                    if (bytes == 0L) {
                        return;
                    } else {
                        // Destinations 0 and 4 depend on external storage, which must be mounted
                        // before free space is measured.
                        if ((destination == 4 || destination == 0) && !Environment.getExternalStorageState().equals("mounted")) {
                            throw new StorageException(199, "external media not mounted");
                        } else {
                            StatFs stat = new StatFs(root.getPath());
                            // Four blocks are held back from the reported free count: 1000 free
                            // blocks of 4096 bytes give 996 × 4096 = 4079616 bytes.
                            long available = ((long) stat.getAvailableBlocks() - 4L) * (long) stat.getBlockSize();
                            // Below the threshold it purges up to minFreeSpace bytes of old
                            // downloads and orphan files, then measures the filesystem again.
                            if (available < minFreeSpace) {
                                this.discardPurgeableFiles(destination, minFreeSpace);
                                this.removeSpuriousFiles();
                                stat = new StatFs(root.getPath());
                                available = ((long) stat.getAvailableBlocks() - 4L) * (long) stat.getBlockSize();
                                if (available < minFreeSpace) {
                                    // On the download cache root a shortfall only logs a warning
                                    // and continues to the byte check; any other root stops the
                                    // download here.
                                    if (!root.equals(this.dataRoot)) {
                                        throw new StorageException(198, "space in the filesystem rooted at: " + root + " is below " + "10" + "% " + "availability. stopping this download.");
                                    }

                                    Log.w("DownloadManager", "System cache dir ('/cache') is running low on space." + "space available (in bytes): " + available);
                                }
                            }

                            // The cache directory is also held to its own budget: available
                            // becomes maxCacheSize minus the sizes of its top-level files, so
                            // 30000000 bytes of files under a 104857600 budget leave 74857600.
                            if (root.equals(this.cacheDir)) {
                                File[] files = ((File) this.cacheDir).listFiles();
                                available = maxCacheSize;
                                if (files != null) {
                                    for (File file : files) {
                                        available -= file.length();
                                    }
                                }

                                if (available < minFreeSpace) {
                                    Log.w("DownloadManager", "Downloads data dir: " + root + " is running low on space. " + "space available (in bytes): " + available);
                                }

                                // When the budget cannot fit the request, one purge pass runs and
                                // the budget is recomputed from the remaining files.
                                if (available < bytes) {
                                    this.discardPurgeableFiles(destination, minFreeSpace);
                                    this.removeSpuriousFiles();
                                    files = ((File) this.cacheDir).listFiles();
                                    available = maxCacheSize;
                                    if (files != null) {
                                        for (File file : files) {
                                            available -= file.length();
                                        }
                                    }
                                }
                            }

                            // Last check against whichever figure applies: filesystem free space
                            // for other roots, the remaining cache budget for the cache directory.
                            if (available < bytes) {
                                throw new StorageException(198, "not enough free space in the filesystem rooted at: " + root + " and unable to free any more");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts an icon row keyed by host and the portal port from VpnState, for example a host and
     * port 443 give the key host:443.
     */
    public void insertDdIcons(String host, String appId, String updateDate, byte[] icon) {
        String hostKey = host + ":" + VpnState.getPortalPort();
        Log.i("Global", "insertDDIcons host: " + hostKey);
        synchronized (this) {
            try {
                // The app id and icon bytes are bound as parameters; the update date is wrapped in
                // SQLite's Datetime function.
                SQLiteStatement stm = ((DatabaseHelper) this.dataRoot).getWritableDatabase().compileStatement("INSERT INTO icons_desktopapp ( iconsdd_ag_host,iconsdd_appid, iconsdd_update_date, iconsdd_icon) values('" + escapeQuotes(hostKey) + "', " + "?" + ", Datetime('" + escapeQuotes(updateDate) + "')" + ", " + "?" + ")");
                stm.clearBindings();
                // A null app id is bound as SQL NULL.
                if (appId == null) {
                    stm.bindNull(1);
                } else {
                    stm.bindString(1, appId);
                }
                stm.bindBlob(2, icon);
                stm.executeInsert();
            } catch (Exception e) {
                Log.e("Global", "insertDDIcons " + e.getMessage());
            }
        }
    }

    /**
     * Keeps the log table at no more than 10000 rows by deleting the oldest by ts.
     */
    public void removeExcessLogs() {
        synchronized (this) {
            SQLiteDatabase db = ((DatabaseHelper) this.dataRoot).getReadableDatabase();
            Cursor cursor = null;
            int rowCount = 0;

            try {
                cursor = db.rawQuery("SELECT * from log", null);
                if (cursor != null) {
                    rowCount = cursor.getCount();
                }
            } catch (Exception e) {
                Log.e("Global", "RemoveUnwantedLogData " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // With 10250 rows the limit is 250, so the 250 oldest rows go and 10000 remain.
            if (rowCount > 10000) {
                try {
                    db.execSQL("DELETE from log where ROWID in (select ROWID from log order by ts ASC LIMIT " + (rowCount - 10000) + ");");
                } catch (Exception e) {
                    Log.e("Global", "RemoveUnwantedLogData " + e.getMessage());
                }
            }
        }
    }

    /**
     * Inserts one log row with a trailing newline, but only after getLogLevel has loaded a
     * non-zero logenabled flag.
     */
    public void writeLog(int level, String message) {
        if (this.loggingEnabled != 0) {
            synchronized (this) {
                try {
                    ((DatabaseHelper) this.dataRoot).getWritableDatabase().execSQL("insert into log (level,msg) values (" + level + ",'" + escapeQuotes(message) + "\n')");
                } catch (Exception e) {
                    Log.e("Global", "writeLog " + e.getMessage());
                }
            }
        }
    }

    // Deletes files in the download directories that no download row refers to.
    public void removeSpuriousFiles() {
        Log.i("DownloadManager", "in removeSpuriousFiles");
        ArrayList<File> files = new ArrayList<>();
        File[] listed = ((File) this.dataRoot).listFiles();
        if (listed != null) {
            files.addAll(Arrays.asList(listed));
        }

        listed = ((File) this.cacheDir).listFiles();
        if (listed != null) {
            files.addAll(Arrays.asList(listed));
        }

        // With no files there is nothing to compare, so the provider is not queried.
        if (files.size() != 0) {
            Cursor cursor = this.context.getContentResolver().query(DownloadsContract.contentUri, new String[]{"_data"}, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (!TextUtils.isEmpty(path)) {
                            // Matching relies on File equality, which compares path strings, so a
                            // row must name exactly the listed path for its file to be kept.
                            files.remove(new File(path));
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * A non-null password is encrypted and the save flag set to 1; null sets the flag to 0, which
     * makes getCertPassword return null.
     */
    public void setCertPassword(String alias, String password) {
        synchronized (this) {
            try {
                SQLiteDatabase db = ((DatabaseHelper) this.dataRoot).getWritableDatabase();
                alias = escapeQuotes(alias);
                String savePasswordValue;
                if (password != null) {
                    password = AppHelper.encrypt(password);
                    savePasswordValue = "1";
                } else {
                    savePasswordValue = "0";
                    password = null;
                }

                db.execSQL("UPDATE certificate set save_password = " + savePasswordValue + ", cert_password = '" + password + "' where certalias = '" + alias + "'");
            } catch (Exception e) {
                Log.e("Global", "setCertPassword " + e.getMessage());
            }
        }
    }

    /**
     * Replaces the date and icon blob of the row matching the host:port key and app id; only the
     * blob is bound as a parameter.
     */
    public void updateDdIcons(String host, String appId, String updateDate, byte[] icon) {
        String hostKey = host + ":" + VpnState.getPortalPort();
        Log.i("Global", "updateDDIcons host: " + hostKey);
        synchronized (this) {
            try {
                SQLiteStatement stm = ((DatabaseHelper) this.dataRoot).getWritableDatabase().compileStatement("UPDATE icons_desktopapp set iconsdd_update_date = '" + escapeQuotes(updateDate) + "', " + "iconsdd_icon" + " = " + "?" + " where " + "iconsdd_ag_host" + " = '" + escapeQuotes(hostKey) + "' and " + "iconsdd_appid" + " = '" + escapeQuotes(appId) + "'");
                stm.clearBindings();
                stm.bindBlob(1, icon);
                stm.executeInsert();
            } catch (Exception e) {
                Log.e("Global", "updateDDIcons " + e.getMessage());
            }
        }
    }

    /**
     * Records the method on every accounts row whose url equals the host plus portal port key.
     */
    public void setLastMethod(String host, String method) {
        String hostKey = host + ":" + VpnState.getPortalPort();
        Log.i("Global", "setLastMethod host: " + hostKey);
        synchronized (this) {
            try {
                ((DatabaseHelper) this.dataRoot).getWritableDatabase().execSQL("UPDATE accounts set lastmethod = '" + escapeQuotes(method) + "' where url = '" + escapeQuotes(hostKey) + "'");
            } catch (Exception e) {
                Log.e("Global", "setLastMethod " + e.getMessage());
            }
        }
    }

    /**
     * Synchronized so two callers cannot both see no live thread and start two workers.
     */
    public synchronized void startWorker() {
        if (worker != null && ((DownloadThread) worker).isAlive()) {
            return;
        }
        worker = new DownloadThread(3, this);
        ((DownloadThread) worker).start();
    }

    /**
     * Returns Log.ERROR unless the settings table has a row, in which case it returns that row's
     * loglevel and also loads logenabled.
     */
    public int getLogLevel() {
        this.logLevel = Log.ERROR;
        synchronized (this) {
            Cursor cursor = null;

            try {
                cursor = ((DatabaseHelper) this.dataRoot).getReadableDatabase().rawQuery("SELECT * from settings", null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        // Only the first settings row is read.
                        this.logLevel = cursor.getInt(cursor.getColumnIndex("loglevel"));
                        this.loggingEnabled = cursor.getInt(cursor.getColumnIndex("logenabled"));
                    }
                }
            } catch (Exception e) {
                Log.e("Global", "getLogLevel " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return this.logLevel;
        }
    }

    /**
     * Returns the file name from the first certificate row with this alias, or null when none
     * exists or the query fails.
     */
    public String getCertFile(String alias) {
        synchronized (this) {
            String fileName = null;
            Cursor cursor = null;

            try {
                cursor = ((DatabaseHelper) this.dataRoot).getWritableDatabase().rawQuery("SELECT * FROM certificate WHERE certalias='" + escapeQuotes(alias) + "'", null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    fileName = cursor.getString(cursor.getColumnIndex("cert_file_name"));
                }
            } catch (Exception e) {
                Log.e("Global", "getCertFile " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return fileName;
        }
    }

    /**
     * Builds an AccountInfo from the first accounts row with this userId, or returns null when
     * none matches.
     */
    public AccountInfo getAccount(long userId) {
        synchronized (this) {
            AccountInfo acc = null;
            Cursor cursor = null;

            try {
                cursor = ((DatabaseHelper) this.dataRoot).getReadableDatabase().rawQuery("SELECT * from accounts where userId='" + userId + "'", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The stored url is passed through AppUtils.dropLastSegment before it goes
                    // into the account.
                    String url = AppUtils.dropLastSegment(cursor.getString(cursor.getColumnIndex("url")));
                    // The desc and prefs values are read but not kept.
                    cursor.getString(cursor.getColumnIndex("desc"));
                    String userName = cursor.getString(cursor.getColumnIndex("uname"));
                    cursor.getString(cursor.getColumnIndex("prefs"));
                    String certAlias = cursor.getString(cursor.getColumnIndex("certalias"));
                    int startVpn = cursor.getInt(cursor.getColumnIndex("isstartvpn"));
                    int enableSyferlock = cursor.getInt(cursor.getColumnIndex("enable_syferlock"));
                    int verifyCert = cursor.getInt(cursor.getColumnIndex("verify_cert"));
                    int savePassword = cursor.getInt(cursor.getColumnIndex("save_password"));
                    int showLoginWindow = cursor.getInt(cursor.getColumnIndex("show_login_window"));
                    int enableWebSso = cursor.getInt(cursor.getColumnIndex("enable_web_sso"));
                    int enableWebAuth = cursor.getInt(cursor.getColumnIndex("enable_web_auth"));
                    acc = new AccountInfo(url, userName, certAlias, startVpn, enableSyferlock, verifyCert, savePassword, showLoginWindow, enableWebSso, enableWebAuth);
                    acc.accountId = cursor.getString(cursor.getColumnIndex("userId"));
                    acc.lastMethod = cursor.getString(cursor.getColumnIndex("lastmethod"));
                    acc.portalName = cursor.getString(cursor.getColumnIndex("portal_name"));
                    // Port, autologin, speedTunnel and encrypt are stored as text and parsed; a
                    // parse failure is logged, and because acc is already assigned, the partly
                    // filled object is still returned.
                    acc.port = Integer.parseInt(cursor.getString(cursor.getColumnIndex("port")));
                    acc.alias = cursor.getString(cursor.getColumnIndex("alias"));
                    Integer.parseInt(cursor.getString(cursor.getColumnIndex("autologin")));
                    Integer.parseInt(cursor.getString(cursor.getColumnIndex("speedTunnel")));
                    // Any non-zero stored value turns on encryption for the account.
                    acc.encrypt = Integer.parseInt(cursor.getString(cursor.getColumnIndex("encrypt"))) != 0;
                }
            } catch (Exception e) {
                Log.e("Global", "getAccount by userid " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return acc;
        }
    }

    /**
     * The database read is synchronized, but decryption runs after the lock is released.
     */
    public String getCertPassword(String alias) {
        String password;
        synchronized (this) {
            password = null;
            Cursor cursor = null;

            try {
                cursor = ((DatabaseHelper) this.dataRoot).getWritableDatabase().rawQuery("SELECT * FROM certificate WHERE certalias='" + escapeQuotes(alias) + "'", null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // A password is read only when its save flag is non-zero; otherwise the result
                    // stays null.
                    if (cursor.getInt(cursor.getColumnIndex("save_password")) != 0) {
                        password = cursor.getString(cursor.getColumnIndex("cert_password"));
                    }
                }
            } catch (Exception e) {
                Log.e("Global", "getCertPassword " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Only non-empty values are decrypted; null or an empty string is returned as read.
        if (password != null && password.length() != 0) {
            return AppHelper.decrypt(password);
        }
        return password;
    }
}
