/*
 * Holds a list of access-mode names, their descriptions and a mode string, with value equality
 * over all three fields. The arrays are compared with Kotlin's Intrinsics.areEqual, which falls
 * back to Object.equals and so needs the same array object, not equal contents. hashCode folds the
 * same three fields so equal instances hash alike.
 */
package app.auth;

import kotlin.jvm.internal.Intrinsics;


import java.util.Arrays;

public final class AccessModeData {
    public String[] accessModeDescs;
    public String accessModeStr;
    public String[] accessModeNames;

    /**
     * Every field starts non-null; hashCode calls accessModeStr.hashCode() directly and needs it
     * non-null.
     */
    public AccessModeData() {
        this.accessModeNames = new String[0];
        this.accessModeDescs = new String[0];
        this.accessModeStr = "";
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccessModeData)) {
            return false;
        }
        AccessModeData accessModeData = (AccessModeData) obj;
        if (Intrinsics.areEqual(this.accessModeNames, accessModeData.accessModeNames) && Intrinsics.areEqual(this.accessModeDescs, accessModeData.accessModeDescs) && Intrinsics.areEqual(this.accessModeStr, accessModeData.accessModeStr)) {
            equal = true;
        } else {
            equal = false;
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        String[] names = this.accessModeNames;
        int namesHash;
        if (names == null) {
            namesHash = 0;
        } else {
            namesHash = Arrays.hashCode(names);
        }
        // The hash is str.hashCode() + 31 * (descsHash + 31 * namesHash). Example: empty arrays
        // (Arrays.hashCode gives 1) and "" (hash 0) give 0 + 31 * (1 + 31) = 992.
        return this.accessModeStr.hashCode() + ((Arrays.hashCode(this.accessModeDescs) + (namesHash * 31)) * 31);
    }

    @Override
    public final String toString() {
        return new StringBuilder("AccessModeData(mAccessModeNames=").append(Arrays.toString(this.accessModeNames)).append(", mAccessModeDescs=").append(Arrays.toString(this.accessModeDescs)).append(", mAccModeStr=").append(this.accessModeStr).append(")").toString();
    }
}
