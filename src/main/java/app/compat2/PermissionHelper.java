/*
 * Filters a permission list before passing it to the activity's runtime permission request. A
 * single invalid entry stops the whole request with an exception, and the notifications permission
 * never reaches platforms below API 33.
 */
package app.compat2;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

import net.zenlevik.mobilenow.base.BaseActivity;

public abstract class PermissionHelper {
    /**
     * Rejects null or empty entries. Drops POST_NOTIFICATIONS below API 33, then
     * requests the rest.
     */
    public static void requestPermissionsCompat(BaseActivity activity, String[] permissionNames, int requestCode) {
        // Holds positions rather than names, so each duplicate POST_NOTIFICATIONS entry is dropped
        // on its own.
        HashSet droppedIndexes = new HashSet();
        for (int index = 0; index < permissionNames.length; index++) {
            if (TextUtils.isEmpty(permissionNames[index])) {
                throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissionNames) + " must not contain null or empty values");
            }
            if (!(android.os.Build.VERSION.SDK_INT >= 33) && TextUtils.equals(permissionNames[index], "android.permission.POST_NOTIFICATIONS")) {
                droppedIndexes.add(index);
            }
        }
        int size = droppedIndexes.size();
        // Example: [CAMERA, POST_NOTIFICATIONS, RECORD_AUDIO] on API 32 gives one dropped index
        // and a new array of length 2. With nothing dropped, the caller's array is passed on as it
        // is.
        String[] toRequest = size > 0 ? new String[permissionNames.length - size] : permissionNames;
        if (size > 0) {
            // When every entry was dropped, requestPermissions is never called, so this call
            // triggers no permission result for requestCode.
            if (size == permissionNames.length) {
                return;
            }
            int kept = 0;
            for (int position = 0; position < permissionNames.length; position++) {
                if (!droppedIndexes.contains(position)) {
                    toRequest[kept] = permissionNames[position];
                    kept++;
                }
            }
        }
        activity.requestPermissions(toRequest, requestCode);
    }
}
