package net.zenlevik.mobilenow.appstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.c;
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
        c store = c.b();
        Object[] folders = {store.i, store.l, store.j};
        for (Object folder : folders) {
            if (folder != null) {
                c.c((AppFolder) folder);
            }
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_PACKAGE_INSTALL_CHANGED"));
    }
}
