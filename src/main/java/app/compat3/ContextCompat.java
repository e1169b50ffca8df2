/*
 * Holds permission checks and a cached ColorStateList lookup. checkPermissionWithAppOps first asks
 * the context for the permission, then checks the matching app op if there is one. It returns 0
 * for granted, -1 for denied, and -2 when the op refuses. checkActivityPermission answers
 * POST_NOTIFICATIONS from the notification manager when f.J() is false, and otherwise asks the
 * activity. getColorStateList reads a cache keyed by Resources and Theme under
 * FontResources.cacheLock, then inflates from XML and caches the result, or falls back to
 * ResourcesApi.
 */
package app.compat3;

import app.colors.ColorCacheEntry;
import app.colors.ColorCacheKey;
import app.colors.ColorStateListInflater;
import app.colors.FontResources;
import app.colors.ResourcesApi;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

import net.zenlevik.mobilenow.base.BaseActivity;

import app.compat2.AppOpsChecker;
import app.compat2.AppOpsHelper;
import app.compat2.NotificationHelper;
import app.objects.ObjectUtils;

public abstract class ContextCompat {
    public static final Object EMPTY = null;

    public static int checkPermissionWithAppOps(Context context, String permission) {
        String packageName;
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        String contextPackageName = context.getPackageName();
        // A runtime denial ends the check at once; no app-op lookup follows.
        if (context.checkPermission(permission, pid, uid) == -1) {
            return -1;
        }
        String op = AppOpsHelper.permissionToOp(permission);
        // A permission with no app op only needs the runtime grant.
        if (op == null) {
            return 0;
        }
        // With no package name on the context, the first package sharing this uid is used; an
        // empty or null list counts as denied.
        if (contextPackageName == null) {
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return -1;
            }
            packageName = packagesForUid[0];
        } else {
            packageName = contextPackageName;
        }
        int myUid = android.os.Process.myUid();
        String ownPackageName = context.getPackageName();
        // Both uids come from Process.myUid(), so the package names decide. A mismatch records the
        // op with noteOp for the resolved package; mode 0 maps to granted and any other mode to
        // -2.
        if (myUid != uid || !ObjectUtils.areEqual(ownPackageName, packageName)) {
            int noteMode = AppOpsHelper.noteOp(AppOpsHelper.getSystemService(context, AppOpsManager.class), op, packageName);
            if (noteMode == 0) {
                return 0;
            }
            return -2;
        }
        AppOpsManager appOpsManager = AppOpsChecker.getAppOpsManager(context);
        // The op is checked for the binder calling uid first. Only if that gives 0 is it checked
        // again for this uid and the context's op package, so both must allow it.
        int mode = AppOpsChecker.checkOp(appOpsManager, op, Binder.getCallingUid(), packageName);
        if (mode == 0) {
            mode = AppOpsChecker.checkOp(appOpsManager, op, uid, AppOpsChecker.getOpPackageName(context));
        }
        if (mode == 0) {
            return 0;
        }
        return -2;
    }

    public static int checkActivityPermission(BaseActivity baseActivity, String permission) {
        // A null permission fails with this message before any check runs.
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        if (!android.support.v4.media.session.f.J() && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
            // Here the answer comes from whether notifications are enabled, not from a runtime
            // grant: 0 if they are, -1 if not.
            if (new NotificationHelper(baseActivity).notificationManager.areNotificationsEnabled()) {
                return 0;
            }
            return -1;
        }
        return baseActivity.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        ColorCacheKey key = new ColorCacheKey(resources, theme);
        ColorStateList colorStateList = null;
        ColorStateList cached = null;
        synchronized (FontResources.cacheLock) {
            SparseArray sparseArray = (SparseArray) FontResources.colorCache.get(key);
            if (sparseArray != null && sparseArray.size() > 0) {
                ColorCacheEntry entry = (ColorCacheEntry) sparseArray.get(id);
                if (entry != null) {
                    // A cached entry is reused only when its configuration equals the current one
                    // and its theme hash matches. That means both are absent (null theme with
                    // stored hash 0) or the hash equals theme.hashCode(). Otherwise the entry is
                    // removed and the list is rebuilt below.
                    if (!entry.configuration.equals(resources.getConfiguration()) || ((theme != null || entry.themeHash != 0) && (theme == null || entry.themeHash != theme.hashCode()))) {
                        sparseArray.remove(id);
                    } else {
                        cached = entry.value;
                    }
                }
            }
        }
        if (cached != null) {
            return cached;
        }
        // One TypedValue per thread is created on first use and reused after that.
        ThreadLocal threadLocal = FontResources.typedValueCache;
        TypedValue typedValue = (TypedValue) threadLocal.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            threadLocal.set(typedValue);
        }
        resources.getValue(id, typedValue, true);
        int type = typedValue.type;
        // Types 28 to 31 are the range from TypedValue.TYPE_FIRST_COLOR_INT to
        // TYPE_LAST_COLOR_INT. Plain colour values skip XML inflation and go straight to
        // ResourcesApi.
        if (type < 28 || type > 31) {
            XmlResourceParser xml = resources.getXml(id);
            try {
                colorStateList = ColorStateListInflater.inflate(resources, xml, theme);
            } catch (Exception e) {
                Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
            }
        }
        if (colorStateList != null) {
            synchronized (FontResources.cacheLock) {
                WeakHashMap weakHashMap = FontResources.colorCache;
                SparseArray entries = (SparseArray) weakHashMap.get(key);
                if (entries == null) {
                    entries = new SparseArray();
                    weakHashMap.put(key, entries);
                }
                // The entry stores the current configuration and theme, which are what the lookup
                // above compares against; ResourcesApi results are never cached.
                entries.append(id, new ColorCacheEntry(colorStateList, key.resources.getConfiguration(), theme));
            }
        } else {
            colorStateList = ResourcesApi.getColorStateList(resources, id, theme);
        }
        return colorStateList;
    }
}
