package app.vpn.ui;

/**
 * Immutable pair of an int tag and an arbitrary value; the value may be null.
 */
public final class TaggedValue {
    public final int tag;
    public final Object value;

    public TaggedValue(int i, Object obj) {
        this.tag = i;
        this.value = obj;
    }
}
