/*
 * Runs one of two slow `DesktopApp` calls off the UI thread. Kind 0 loads the icon and then shows
 * it on the row. Any other kind fetches the server address and port, then starts the session
 * thread from `onPostExecute`.
 */
package app.applist;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

public final class IconLoadTask extends AsyncTask {

    public final DesktopApp desktopApp;

    public IconLoadTask(DesktopApp desktopApp, int i) {
        this.kind = i;
        this.desktopApp = desktopApp;
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] objArr) {
        switch (this.kind) {

            case 0:
                this.desktopApp.loadIconFromServer();
                return null;

            default:
                this.desktopApp.loadServerInfo();
                return null;
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {

        switch (this.kind) {

            case 0:
                DesktopApp desktopApp = this.desktopApp;
                final Drawable drawable = desktopApp.icon;

                // The icon is null when the bytes did not decode, so the placeholder from
                // `showErrorIcon` stays.
                if (drawable != null) {
                    desktopApp.listRow.binding.getRoot().setBackground(drawable);
                }

                return;

            default:
                // Called whether or not `loadServerInfo` found an address.
                this.desktopApp.startThread();
                return;
        }
    }

    public final int kind;
}
