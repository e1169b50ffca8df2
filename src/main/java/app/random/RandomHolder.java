/*
 * Chooses the process-wide RandomProvider once, when the class is first initialized.
 */
package app.random;

import app.random.jdk.CurrentThreadRandomProvider;
import app.version.VersionInfo;

public abstract class RandomHolder {
    public static final RandomProvider provider;

    static {
        Integer sdkInt = VersionInfo.sdkInt;
        // below SDK level 34 the thread-local fallback is used
        RandomProvider selected = (RandomProvider)(sdkInt != null && sdkInt < 34 ? (RandomProvider)(new ThreadLocalRandomProvider()) : (RandomProvider)(new CurrentThreadRandomProvider()));
        provider = selected;
    }

    public RandomHolder() {
    }

    public RandomHolder(int ignored) {
    }

}
