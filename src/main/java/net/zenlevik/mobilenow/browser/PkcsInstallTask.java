package net.zenlevik.mobilenow.browser;

import android.content.Intent;
import android.util.Log;

import java.io.File;

import app.dispatch.TaskRunner;
import app.vpn.ipc.CertEntry;
import net.zenlevik.mobilenow.vpnview.KeyManagerAct;

/**
 * Imports a PKCS#12 file and stores it under the pending alias.
 */
public final class PkcsInstallTask implements Runnable {
    public final AddCertActivity activity;
    public final String path;
    public final String password;
    public final boolean replace;

    /**
     * Constructs a new PkcsInstallTask.
     */
    public PkcsInstallTask(AddCertActivity activity, String origin,
            String password, boolean replace) {
        this.activity = activity;
        this.path = origin;
        this.password = password;
        this.replace = replace;
    }

    /**
     * Must run off the UI thread, because it blocks on activity.lock until the UI step notifies
     * it.
     */
    @Override
    public void run() {
        CertEntry entry;
        try {
            entry = activity.certStore.importPkcs12(this.path, this.password);
        } catch (Exception e) {
            // Concatenating with an empty string turns a null message into "null", so logging and
            // posting never receive null.
            String message = "" + e.getMessage();
            Log.e("AddCertActivity", message);
            AddCertActivity.postMessage(activity, message);
            return;
        }

        // The UI task is posted before waiting. The UI side must call notify on activity.lock to
        // resume this thread, and pendingAlias is read after that.
        this.activity.runOnUiThread(new TaskRunner(12, this));
        try {
            synchronized (activity.lock) {
             activity.lock.wait();
            }
          } catch (InterruptedException ex) {
              Log.e("AddCertActivity", "installPKCS12 " + ex.getMessage());
          }

          // An interrupt also continues here. A null or empty pendingAlias ends the task without
          // storing anything.
          String chosenAlias = activity.pendingAlias;
          if(chosenAlias != null && chosenAlias.length() > 0) {
              try {
                entry.alias = this.activity.pendingAlias;
                activity.certStore.storeEntry(entry, this.path,
                        replace, this.password);
                // The source file is only deleted after a successful store.
                new File(this.path).delete();  
              } catch (Exception e) {
                  String message = "" + e.getMessage();
                  Log.e("AddCertActivity", message);
                  AddCertActivity.postMessage(this.activity, message);
                  return;
              }
              if (this.activity.startDirectly) {
                  Intent intent = new Intent(this.activity,
                          KeyManagerAct.class);
                  intent.putExtra("alias",
                          this.activity.pendingAlias);
                  intent.putExtra("INTENT_TYPE",
                          1);
                  activity.startActivityForResult(intent,
                          99);
              }
              activity.finish();
              this.activity.pendingAlias = null;
          }
        
    }
}
