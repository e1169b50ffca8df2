package net.zenlevik.mobilenow.browser;

import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Install step of AddCertActivity. execute(url) downloads the certificate file into the cache
 * and then asks for its password; execute("file://" + path, password) imports a local file through
 * PkcsInstallTask. Errors are shown with AddCertActivity.postMessage.
 */
public final class InstallTask extends AsyncTask<String, Void, String> {
    public final AddCertActivity activity;

    public InstallTask(AddCertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public String doInBackground(String... params) {
        String url = params[0];
        if (url.startsWith("file://")) {
            // The password is optional: a call with only the URL passes null.
            String password = params.length > 1 ? params[1] : null;
            new PkcsInstallTask(activity, url.substring("file://".length()), password, false).run();
            return null;
        }
        try {
            String name = url.substring(url.lastIndexOf('/') + 1);
            String ext = name.toLowerCase().endsWith(".pfx") ? ".pfx" : ".p12";
            // The current time in the name keeps each download in its own cache file.
            File file = new File(activity.getCacheDir(), "download" + System.currentTimeMillis() + ext);
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Concatenating with "" turns a null exception message into the text "null", so
            // postMessage always gets a string.
            AddCertActivity.postMessage(activity, "" + e.getMessage());
            return null;
        }
    }

    @Override
    public void onPostExecute(String path) {
        activity.progressBar.setVisibility(View.GONE);
        if (path != null) {
            activity.showInstallDialog(path);
        }
    }
}
