/*
 * Holds fixed arrays of attribute resource ids, one array for each group of attributes.
 */
package attrs;

/** Styleable attribute id arrays. */
public abstract class AttrIds
{
    /**
     * Each array lists its ids in ascending numeric order, and an id's position is its index, so
     * inserting one shifts the index of every later id. textAttrs and titleAttrs both start with
     * the same id.
     */
    public static final int[] textAttrs =
    {
        16843173,
        16843551,
        16844359,
        2130968623,
        2130969207,
    };

    public static final int[] colorAttrs =
    {
        2130969096,
        2130969097,
        2130969098,
        2130969099,
        2130969100,
        2130969101,
        2130969102,
    };

    public static final int[] shapeAttrs =
    {
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130969094,
        2130969103,
        2130969104,
        2130969105,
        2130969826,
    };

    public static final int[] viewAttrs =
    {
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051,
    };

    public static final int[] titleAttrs =
    {
        16843173,
        16844052,
    };
}
