package app.flags;

/**
 * Small shared helpers for the small int-coded enums the app uses: an enum of n values is coded 1..n, and its
 * ordinal (what is stored, e.g. the isstartvpn / enable_syferlock columns) is the code minus one.
 */
public final class FlagUtils {
    private FlagUtils() {
    }

    /** The codes 1..n of an n-valued enum, in declaration order. */
    public static int[] ordinals(int n) {
        int[] codes = new int[n];
        for (int i = 0; i < n; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }

    /** The stored ordinal of a code: 2 (on) gives 1, 1 (off) gives 0. */
    public static int toFlag(int code) {
        return code - 1;
    }
}
