/*
 * Saves crash and logcat output as files in the app's external "Log" files directory and bundles
 * them into a zip. When installed as an uncaught-exception handler, it writes the stack trace to
 * crash.log and then passes the exception on to defaultHandler. saveAndZipLogs later dumps logcat
 * into array.log and zips that file together with crash.log into arraylog.zip. context must be
 * assigned first, because getLogDir and uncaughtException both read it.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import app.core.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ArrayExceptionHandler";

    public Context context;
    /**
     * The exception is forwarded here after crash.log is written, so this must be non-null by then
     * or uncaughtException throws at its final step.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    public static CrashLogHandler instance;

    /** Dumps logcat into array.log and zips it together with crash.log into arraylog.zip. */
    public void saveAndZipLogs() {
        try{
            File logDir = getLogDir();
            if(null != logDir){
                if(!logDir.exists()){
                    logDir.mkdir();
                }
                // The logcat "-d" option dumps the current buffer and exits, and "-f" sends that
                // dump to this file instead of standard output.
                String path = logDir.getAbsolutePath()+File.separatorChar+"array.log";
                String cmd = "logcat -d -f "+ path;
                String tmpCmd = "cmd==="+cmd;
                if(AppUtils.loggingEnabled){
                    Log.d("mylog",null==tmpCmd?"":tmpCmd);
                }
                Process process = Runtime.getRuntime().exec(cmd);
                // logcat has written its dump and exited before array.log is opened here.
                process.waitFor();
                // Opened in append mode so the error text lands after the dump that logcat just
                // wrote instead of replacing it.
                FileOutputStream out = new FileOutputStream(path,true);
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                try{
                    // This heading is appended whether or not the error stream has any lines, and
                    // each stderr line then follows on its own CRLF-prefixed line.
                    out.write(("\r\n"+"Execute Logcat error").getBytes());
                    String line = null;
                    while ((line = bufReader.readLine()) != null) {
                        out.write(("\r\n").getBytes());
                        out.write(line.getBytes());
                    }
                    out.flush();
                }finally{
                    bufReader.close();
                    out.close();
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
        }

        // Slot 0 holds array.log and slot 1 holds crash.log. A slot stays null when getLogFile
        // finds no such file, and the zip loop skips null slots, so the archive can hold two, one
        // or no entries.
        String[] files = new String[2];
        File arrayLog = getLogFile("array.log");
        if (null != arrayLog) {
            files[0] = arrayLog.getAbsolutePath();
        }

        File crashLog = getLogFile("crash.log");
        if (null != crashLog) {
            files[1] = crashLog.getAbsolutePath();
        }

        FileOutputStream outputFile = null;

        File logDir = getLogDir();
        if(null != logDir){
            // Without append, FileOutputStream truncates any earlier arraylog.zip, so each call
            // rebuilds it from scratch.
            File zippedLogFile = new File(logDir.getAbsolutePath() + "/arraylog.zip");
            try {
                outputFile = new FileOutputStream(zippedLogFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (null != outputFile) {
            try {
                int BUFFER = 2048;
                int len = files.length;
                BufferedInputStream origin = null;
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(outputFile));
                byte data[] = new byte[BUFFER];
                for (int i = 0; i < len; i++) {
                    String file = files[i];
                    if(null != file){
                        Log.v("Compress", "Adding: " + file);
                        FileInputStream fi = new FileInputStream(file);
                        origin = new BufferedInputStream(fi, BUFFER);

                        // Entries are named by the text after the last "/", so ".../Log/crash.log"
                        // is stored as "crash.log" with no directory.
                        ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));
                        out.putNextEntry(entry);
                        int count;
                        // Copies in 2048-byte chunks, and read returns -1 only at end of file.
                        while ((count = origin.read(data, 0, BUFFER))
                                != -1) {
                            out.write(data, 0, count);
                        }
                        origin.close();
                    }
                }
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Failed to compress log file");
        }
    }

    /**
     * Returns null when external storage is not mounted or getExternalFilesDir gives null;
     * otherwise returns the directory after creating it if absent.
     */
    public File getLogDir() {
        String state = Environment.getExternalStorageState();
        File logDirectory = null;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            logDirectory = context.getExternalFilesDir("/Log/");

            if (null == logDirectory) {
                return null;
            }
            // a plain file may occupy the directory's name
            if(!logDirectory.isDirectory()) {
                logDirectory.delete();
                Log.i(TAG, "log delete file that has same name of log directory!");
            }
            if(!logDirectory.exists()) {
                logDirectory.mkdirs();
            }
        }

        return logDirectory;
    }

    /**
     * Returns the named file in the log directory only if it already exists and null otherwise, so
     * callers test for presence with a null check.
     */
    public File getLogFile(String name) {
        File log = null;
        File dir = getLogDir();
        if(null != dir){
            log = new File(dir.getAbsolutePath() + "/" + name);
            if (log.exists() == false) {
                log = null;
            }
        }
        return log;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaughtException");
        PackageInfo packageInfo = null;
        try {
            // Only versionName is read from the result, and a failed lookup just skips that log
            // line.
            packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "Cannot found version name.");
        }
        if (packageInfo != null) {
            Log.e(TAG, "uncaughtException " + packageInfo.versionName);
        }
        ex.printStackTrace();
        File logDir = getLogDir();

        if(null != logDir){
            try{
                String path = logDir.getAbsolutePath()+File.separatorChar+"crash.log";
                // PrintStream(String) creates or truncates the file, so crash.log holds only the
                // most recent exception.
                PrintStream crashLog = new PrintStream(path);
                ex.printStackTrace(crashLog);
                crashLog.close();
            }catch(FileNotFoundException ex1) {
                Log.e(TAG, ex1.getMessage()+"");
            }
        }
        // Forwarding last lets the previously installed handler run once the trace is on disk.
        defaultHandler.uncaughtException(thread, ex);
    }
}
