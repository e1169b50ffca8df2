package net.zenlevik.mobilenow.browser;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.compat2.PermissionHelper;
import androidx.core.content.ContextCompat;
import app.core2.CertStore;
import app.background.BackgroundTask;
import app.dispatch.TaskRunner;
import app.permission.PermissionHandler;
import net.zenlevik.mobilenow.base.BaseActivity;
import suggest.ExtensionFilter;

public class AddCertActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Its tag must hold a Boolean before the first tap, because clickInstall casts it; onCreate
     * sets it to true.
     */
    public Button installButton;
    public RadioButton externalStorageRadio;
    public EditText urlEdit;
    public ProgressBar progressBar;
    /**
     * Matched in onActivityResult to recognise the file picker's result.
     */
    public final int fileRequestCode = 102;

    public final static int DEFAULT_VALUE = 0;

    public CertStore certStore;
    public InstallTask installTask;
    public final PermissionHandler permissionHelper = new PermissionHandler(this);

    public boolean startDirectly = false;

    public final Object lock = new Object();
    /**
     * True from the end of onCreate until onDestroy; postMessage and showInstallDialog return
     * early only when the activity is finishing and this is false.
     */
    public boolean active = false;
    public String pendingAlias;


    public SharedPreferences prefs;

    /**
     * Posts a BackgroundTask carrying the message onto the UI thread, so it can be called from a
     * worker thread.
     */
    public static void postMessage(AddCertActivity activity, String message) {
        if (activity.isFinishing() && !activity.active) {
            return;
        }
        activity.runOnUiThread(new BackgroundTask(5, activity, message, false));
    }

    public void clickCancel(View clicked) {
        finish();
    }

    public void clickExStorage(View clicked) {
        urlEdit.setVisibility(View.GONE);
    }

    public void clickInstall(View clicked) {
        // While the tag is false, repeated taps are ignored until the delayed reset puts it back
        // to true.
        if (!((Boolean) this.installButton.getTag()).booleanValue()) {
            return;
        }
        this.installButton.setTag(Boolean.valueOf(false));
        if (this.externalStorageRadio.isChecked()) {
            // Android 11 and later pick the certificate through the system file picker
            if (Build.VERSION.SDK_INT >= 30) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("*/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(i, fileRequestCode);
            } else {
                try {
                    // "mounted" is the value of Environment.MEDIA_MOUNTED.
                    if (Environment.getExternalStorageState().equals("mounted")) {
                        File file = Environment.getExternalStorageDirectory();
                        String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
                        String[] list = file.list(new ExtensionFilter(1));
                        if (list == null || list.length == 0) {
                            Toast.makeText(this, R.string.no_external_storage, Toast.LENGTH_SHORT).show();
                        } else if (!isFinishing() || active) {
                            // Let the user pick one of the certificate files found
                            AlertDialog.Builder builder = new AlertDialog.Builder(AddCertActivity.this);
                            builder.setTitle(R.string.folder);
                            // The chosen name is joined to the storage root, so the dialog gets an
                            // absolute path.
                            builder.setItems(list, (dialog, which) -> showInstallDialog(new File(storageRoot, list[which]).getAbsolutePath()));
                            builder.create().show();
                        }
                    } else {
                        Toast.makeText(this, R.string.no_external_storage, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("AddCertActivity", e.getMessage() + "");
                }
            }

            // The gate reopens after 500 ms whatever happened above, including a dialog the user
            // never answers.
            this.installButton.postDelayed(() -> installButton.setTag(true), 500);
        } else {
            // URL branch: on API 33+ the three media permissions are checked, and on older
            // versions WRITE_EXTERNAL_STORAGE.
            String[] mediaPermissions = {};
            if (Build.VERSION.SDK_INT >= 33) {
                mediaPermissions = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"};
            }
            if (Build.VERSION.SDK_INT >= 33) {
                boolean granted = true;
                for (String permission : mediaPermissions) {
                    // 0 is PERMISSION_GRANTED. At the first missing permission a request with code
                    // 5 is made, unless a rationale is shown instead, and the loop stops, so this
                    // tap starts no install.
                    if (ContextCompat.checkSelfPermission(this, permission) != 0) {
                        if (!this.permissionHelper.showMediaPermissionRationale()) {
                            PermissionHelper.requestPermissionsCompat((BaseActivity) this.permissionHelper.activity,
                                    new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"}, 5);
                        }
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    this.startInstall();
                }
            } else if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                // The storage permission is requested with code 1; no install starts on this tap.
                if (!this.permissionHelper.showStoragePermissionRationale()) {
                    PermissionHelper.requestPermissionsCompat((BaseActivity) this.permissionHelper.activity,
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                }
                this.installButton.postDelayed(() -> installButton.setTag(true), 500);
            } else {
                this.startInstall();
            }
            this.installButton.postDelayed(() -> installButton.setTag(true), 500);
        }
    }

    public void clickInternet(View clicked) {
        this.urlEdit.setVisibility(View.VISIBLE);
    }

    public final void startInstall() {
        // Only one download runs at a time. A finished AsyncTask cannot be executed again, so a
        // fresh one is made for each run.
        if (AsyncTask.Status.RUNNING == this.installTask.getStatus()) {
            return;
        }
        this.installTask = new InstallTask(this);
        String typedUrl = this.urlEdit.getText().toString().trim();
        String url = typedUrl;
        if (!typedUrl.equals("")) {
            url = typedUrl;
            if (!typedUrl.contains("://")) {
                url = "http://" + typedUrl;
            }
        }
        // Saved so that onCreate can refill the field next time.
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("CERT_URL", url);
        editor.apply();
        this.installTask.execute(url);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Uri uri;
        if (requestCode == fileRequestCode) {
            // A cancelled picker returns null data, and nothing more happens.
            if (null == data) return;
            uri = data.getData();
            ContentResolver cr = this.getContentResolver();
            String mimeType = cr.getType(uri);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String type = mimeTypeMap.getExtensionFromMimeType(mimeType);
            // Only content whose MIME type maps to the pfx or p12 extension goes on; any other
            // type is dropped without a message.
            if ("pfx".equals(type) || "p12".equals(type)) {
                // The timestamp keeps copies apart, for example uritofile<millis>.p12 in the cache
                // dir.
                String fileName = "uritofile" + System.currentTimeMillis() + "." + type;
                File cache = new File(this.getCacheDir().getAbsolutePath(), fileName);
                try (InputStream is = cr.openInputStream(uri); FileOutputStream fos = new FileOutputStream(cache)) {
                    byte[] buffer = new byte[1024];
                    int count;
                    // Copies in 1 KB chunks until read returns -1; try-with-resources closes both
                    // streams.
                    while ((count = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                    // The password dialog opens only after the whole copy has succeeded.
                    showInstallDialog(cache.getAbsolutePath());
                } catch (FileNotFoundException e) {
                    // A failure to open the source is only printed; the user gets no message.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A copy that failed partway is removed, and the user is told why.
                    cache.delete();
                    postMessage(this, "" + e.getMessage());
                }
            }
        }

    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefs.registerOnSharedPreferenceChangeListener(this);
        // Read from the launching intent's extra and false if it is absent.
        this.startDirectly = getIntent().getBooleanExtra("FLAG_START_DIRECTLY", false);
        setContentView(R.layout.download_cert_content);
        this.urlEdit = ((EditText) findViewById(R.id.cert_url_text_prop));
        this.externalStorageRadio = ((RadioButton) findViewById(R.id.cert_ext_storage_radio_prop));
        this.progressBar = ((ProgressBar) findViewById(R.id.download_cert_progress_prop));
        this.installButton = ((Button) findViewById(R.id.cert_install_btn_prop));
        this.installButton.setTag(Boolean.valueOf(true));
        // Refills the field with the last URL saved by startInstall, or an empty string.
        this.urlEdit.setText(prefs.getString("CERT_URL", ""));
        this.certStore = CertStore.getInstance();
        // Created here so that the first getStatus check in startInstall has a task to query.
        this.installTask = new InstallTask(this);
        this.active = true;
    }

    @Override
    public final void onDestroy() {
        this.prefs.unregisterOnSharedPreferenceChangeListener(this);
        this.active = false;
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int permissionRequestCode, String[] permissions, int[] grantedCodes) {
        super.onRequestPermissionsResult(permissionRequestCode, permissions, grantedCodes);
        // Permission results are passed on to the PermissionHandler bound to this activity.
        this.permissionHelper.handlePermissionResult(permissionRequestCode,permissions,grantedCodes);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    public final void showInstallDialog(final String certPath) {
        if (this.isFinishing() && !this.active) {
            return;
        }

        View dlgView = View.inflate(this, R.layout.text_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(AddCertActivity.this);
        builder.setTitle(getString(R.string.pwd));
        builder.setView(dlgView);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            final EditText editText = (EditText) dlgView.findViewById(R.id.text_dialog_edit);
            // The password is trimmed, and an empty one becomes null, so the task gets null rather
            // than "".
            char[] certPassword = editText.getText().toString().trim().toCharArray();
            if (certPassword.length == 0) {
                certPassword = null;
            }
            // Unlike startInstall, this does not check for a running task before starting a new
            // one.
            installTask = new InstallTask(AddCertActivity.this);
            installTask.execute("file://" + certPath, certPassword == null ? null : new String(certPassword));
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

}
