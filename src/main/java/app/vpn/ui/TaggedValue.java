/*
 * Immutable pair of an integer tag and any value.
 */
package app.vpn.ui;

public final class TaggedValue {
    public final int tag;
    public final Object value;

    public TaggedValue(int tag, Object value) {
        this.tag = tag;
        this.value = value;
    }
}
