/*
 * Dialog button handler for IntentHandlerActivity. Action 0 opens the system app-details settings
 * screen for this app, then closes the dialog and finishes the activity; any other action only
 * closes the dialog and finishes.
 */
package app.vpn.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.permission.PermissionHandler;

import net.zenlevik.mobilenow.base.BaseActivity;
import net.zenlevik.mobilenow.portal.IntentHandlerActivity;

public final class SettingsRedirectListener implements DialogInterface.OnClickListener {
    public final int action;
    public final IntentHandlerActivity activity;

    public SettingsRedirectListener(IntentHandlerActivity intentHandlerActivity, int action) {
        this.action = action;
        this.activity = intentHandlerActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                IntentHandlerActivity intentHandlerActivity = this.activity;
                PermissionHandler permissionHandler = intentHandlerActivity.permissionHelper;
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory("android.intent.category.DEFAULT");
                BaseActivity baseActivity = (BaseActivity) permissionHandler.activity;
                // The package name comes from the permission handler's activity, so the details
                // page shown is that app package's own.
                intent.setData(Uri.parse("package:" + baseActivity.getPackageName()));
                // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS open settings as a separate task
                // that leaves no back-stack entry and no recents card once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                baseActivity.startActivity(intent);
                dialogInterface.dismiss();
                // The activity finishes right after launching settings, without waiting for the
                // user to return.
                intentHandlerActivity.finish();
                return;
            default:
                dialogInterface.dismiss();
                this.activity.finish();
                return;
        }
    }
}
