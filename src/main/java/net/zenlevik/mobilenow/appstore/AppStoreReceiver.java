package net.zenlevik.mobilenow.appstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.applist.AppListState;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.applist.AppFolder;

/**
 * Package added, changed, removed or replaced (registered by MainActivity): the published native
 * apps read their install status again, and the app list is told through the local broadcast
 * ACTION_PACKAGE_INSTALL_CHANGED.
 */
public final class AppStoreReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppListState store = AppListState.getInstance();
        Object[] folders = {store.webFolder, store.desktopFolder, store.nativeFolder};
        for (Object folder : folders) {
            if (folder != null) {
                AppListState.recheckInstallStatus((AppFolder) folder);
            }
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_PACKAGE_INSTALL_CHANGED"));
    }
}
