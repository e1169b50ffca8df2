/*
 * Holds the system NotificationManager, looked up once from the given activity under the
 * "notification" service name when the helper is built.
 */
package app.compat2;

import android.app.NotificationManager;

import java.util.HashSet;

import net.zenlevik.mobilenow.base.BaseActivity;

public final class NotificationHelper {
    public final NotificationManager notificationManager;

    static {
        new HashSet<>();
    }

    public NotificationHelper(BaseActivity baseActivity) {
        this.notificationManager = (NotificationManager) baseActivity.getSystemService("notification");
    }
}
