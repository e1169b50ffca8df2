/*
 * Holds two constant arrays of attribute ids as static fields. The arrays themselves stay mutable,
 * so every reader sees any change made to them.
 */
package app.attrs;

public abstract class AttrIds {

    public static final int[] styleableAttrs = new int[]{
        16842931,
        2130969218,
        2130969219,
        2130969220,
        2130969269,
        2130969279,
        2130969280
    };

    public static final int[] colorAttrs = new int[]{
        2130969206,
        2130969623
    };
}
