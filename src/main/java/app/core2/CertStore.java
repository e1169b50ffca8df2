package app.core2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import app.core.AppUtils;
import app.permission.FileUtils;
import app.vpn.ipc.CertEntry;
import app.vpn.ipc.CertPasswordDialogListener;
import app.vpn.ipc.PasswordCallback;
import download.cache.StorageManager;
import net.zenlevik.mobilenow.R;

/**
 * Client certificates: PKCS#12 files copied into the app's certificate directory, one row per
 * alias in the certificate table (through StorageManager). One instance per process.
 */
public final class CertStore {
    public static CertStore instance;
    // java.security.KeyStore of type PKCS12, loaded again for every file that is read.
    public final Object keyStore;
    // The StorageManager holding the certificate table.
    public final Object storage;
    // Directory of the stored files, ending with a separator.
    public final Object certDir;

    public CertStore(Context context) throws Exception {
        this.keyStore = KeyStore.getInstance("PKCS12");
        this.storage = StorageManager.loggingInstance;
        File dir = new File(context.getFilesDir(), "certs");
        dir.mkdirs();
        this.certDir = dir.getAbsolutePath() + File.separator;
    }

    public static synchronized CertStore getInstance() {
        if (instance == null) {
            try {
                instance = new CertStore(AppUtils.mobileApp);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public static CertStore getState() {
        return getInstance();
    }

    /**
     * Path of the stored file for alias, or null when alias is empty, has no row or its file is
     * gone.
     */
    public static String getCertificatePath(Context context, String alias) {
        if (alias == null || alias.length() == 0) {
            return null;
        }
        String path = getHostCertPath(context, alias);
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return path;
    }

    /**
     * Path of the stored file for alias, or null when the table has no row for it.
     */
    public static String getHostCertPath(Context context, String alias) {
        CertStore store = getInstance();
        String fileName = ((StorageManager) store.storage).getCertFile(alias);
        if (fileName == null) {
            return null;
        }
        return (String) store.certDir + fileName;
    }

    /**
     * Reads the PKCS#12 file at path. The entry carries the first certificate found (a key entry
     * first) with subject, issuer and expiry as its texts. Throws on a wrong password or a file
     * without certificate.
     */
    public synchronized CertEntry loadEntry(String path, String pwd) throws Exception {
        KeyStore store = (KeyStore) this.keyStore;
        InputStream in = new FileInputStream(path);
        try {
            store.load(in, pwd == null ? new char[0] : pwd.toCharArray());
        } finally {
            in.close();
        }
        String found = null;
        Enumeration<String> aliases = store.aliases();
        while (aliases.hasMoreElements()) {
            String name = aliases.nextElement();
            if (store.getCertificate(name) instanceof X509Certificate && (found == null || store.isKeyEntry(name))) {
                found = name;
            }
        }
        if (found == null) {
            throw new Exception("No certificate in " + new File(path).getName());
        }
        X509Certificate cert = (X509Certificate) store.getCertificate(found);
        CertEntry entry = new CertEntry(found, cert);
        entry.subject = cert.getSubjectDN().getName();
        entry.issuer = cert.getIssuerDN().getName();
        entry.expires = cert.getNotAfter().toString();
        return entry;
    }

    public CertEntry importPkcs12(String path, String pwd) throws Exception {
        return loadEntry(path, pwd);
    }

    /**
     * Copies the file at srcPath into certDir and adds the row for entry.alias, with pwd saved
     * when given. An alias already stored is replaced only with replace set, otherwise this
     * throws.
     */
    public void storeEntry(CertEntry entry, String srcPath, boolean replace, String pwd) throws Exception {
        StorageManager manager = (StorageManager) this.storage;
        String oldFile = manager.getCertFile(entry.alias);
        if (oldFile != null) {
            if (!replace) {
                throw new Exception("Certificate " + entry.alias + " already exists");
            }
            manager.deleteCertificate(entry.alias);
            new File((String) this.certDir + oldFile).delete();
        }
        String fileName = "cert" + System.currentTimeMillis() + ".p12";
        FileInputStream in = new FileInputStream(srcPath);
        try {
            if (!FileUtils.copyStreamToFile(in, new File((String) this.certDir + fileName))) {
                throw new IOException("Certificate " + entry.alias + " could not be copied");
            }
        } finally {
            in.close();
        }
        manager.addCertificate(entry.alias, fileName, entry.subject, entry.issuer, entry.expires, pwd != null, pwd);
    }

    /**
     * Asks for the password of alias. OK goes through CertPasswordDialogListener, which checks it
     * against the stored file; Cancel hands null to callback.
     */
    public void requestPassword(Activity activity, String alias, PasswordCallback callback) {
        View view = View.inflate(activity, R.layout.cert_password_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.pwd);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new CertPasswordDialogListener(this, view, activity, alias, callback));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
            if (callback != null) {
                callback.onPasswordEntered(null);
            }
        });
        builder.create().show();
    }
}
