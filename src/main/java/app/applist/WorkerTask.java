/*
 * Small `AsyncTask` whose `kind` selects its behaviour. For kind 0 the owner must be an
 * `AppListState`: its `nativeFolder` is rechecked for install status in the background, then a
 * refreshed toast is shown. Other kinds do no background work. In `onPostExecute` and
 * `onCancelled`, kind 1 casts the owner to `JobIntentService`.
 */
package app.applist;

import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

import vpn.sdk.VpnState;
import net.zenlevik.mobilenow.R;

public final class WorkerTask extends AsyncTask {

    public final Object owner;

    public WorkerTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        int i = this.kind;
        Object obj = this.owner;

        switch (i) {

            case 0:
                // The cast throws if a kind 0 task was given an owner that is not an
                // `AppListState`.
                AppFolder folder = (AppFolder) ((AppListState) obj).nativeFolder;
                // A null folder skips the recheck, but the toast is still shown.
                if ((folder != null)) {
                    AppListState.recheckInstallStatus(folder);
                }

                return null;

            default:
                return null;
        }
    }

    @Override
    public final void onPostExecute(Object obj) {

        switch (this.kind) {

            case 0:
                Toast.makeText(
                                VpnState.applicationContext,
                                R.string.apps_refreshed,
                                Toast.LENGTH_SHORT)
                        .show();

                return;

            default:
                ((JobIntentService) this.owner).getClass();
                return;
        }
    }

    @Override
    public void onCancelled(Object obj) {

        switch (this.kind) {

            case 1:
                ((JobIntentService) this.owner).getClass();
                return;

            default:
                // Kinds other than 1 fall back to the base `AsyncTask` cancellation handling.
                super.onCancelled(obj);
                return;
        }
    }

    public final int kind;
}
