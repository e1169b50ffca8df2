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
    public static void requestPermissionsCompat(BaseActivity activity, String[] strArr, int i) {
        HashSet hashSet = new HashSet();
        for (int i2 = 0; i2 < strArr.length; i2++) {
            if (TextUtils.isEmpty(strArr[i2])) {
                throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(strArr) + " must not contain null or empty values");
            }
            if (!(android.os.Build.VERSION.SDK_INT >= 33) && TextUtils.equals(strArr[i2], "android.permission.POST_NOTIFICATIONS")) {
                hashSet.add(i2);
            }
        }
        // Example: three permissions with one dropped give a two-element array in the original
        // order.
        int size = hashSet.size();
        String[] strArr2 = size > 0 ? new String[strArr.length - size] : strArr;
        if (size > 0) {
            // If every entry was dropped, nothing is requested for this request code.
            if (size == strArr.length) {
                return;
            }
            int i3 = 0;
            for (int i4 = 0; i4 < strArr.length; i4++) {
                if (!hashSet.contains(i4)) {
                    strArr2[i3] = strArr[i4];
                    i3++;
                }
            }
        }
        activity.requestPermissions(strArr2, i);
    }
}
