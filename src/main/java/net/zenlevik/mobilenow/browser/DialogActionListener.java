/*
 * Reads the certificate file stored for the clicked row's alias into memory. It passes the bytes
 * and the alias to the KeyChain install intent, which is started from the certificate list's
 * activity. Any failure while reading or starting is only logged.
 */
package net.zenlevik.mobilenow.browser;

import android.content.DialogInterface;
import android.content.Intent;
import android.security.KeyChain;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

import app.core2.CertStore;
import app.vpn.ipc.CertRowClickListener;

/**
 * Kind 7: OK of the "import certificate?" prompt of the certificate list. The stored PKCS#12 file
 * of the row is handed to the system certificate installer (KeyChain).
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;

    public DialogActionListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CertRowClickListener row = (CertRowClickListener) owner;
        String alias = row.mEntry.alias;
        // The dialog closes before the read, so it is gone even when the import fails.
        dialog.dismiss();
        try {
            File file = new File(CertStore.getHostCertPath(row.adapter.activity, alias));
            // The buffer is sized from file.length(). A missing file gives length 0, and the
            // FileInputStream then throws, which the catch logs.
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int off = 0;
                int count;
                // read may return fewer bytes than asked, so the loop goes on at off until the
                // buffer is full or the stream ends first.
                while (off < bytes.length && (count = in.read(bytes, off, bytes.length - off)) != -1) {
                    off += count;
                }
            } finally {
                // Closes the stream even when a read throws.
                in.close();
            }
            Intent intent = KeyChain.createInstallIntent();
            intent.putExtra(KeyChain.EXTRA_PKCS12, bytes);
            intent.putExtra(KeyChain.EXTRA_NAME, alias);
            row.adapter.activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("KeyManager", "importCert " + e.getMessage());
        }
    }
}
