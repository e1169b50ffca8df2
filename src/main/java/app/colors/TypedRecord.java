package app.colors;

/**
 * A holder whose fields depend on kind. Kind 7 is one row of the icon cache (blob holds the icon
 * bytes, lastUpdate its iconlastupdate text). Kind 29 holds the device facts of client
 * verification (params maps a fact name to its value, context is the Context they were read from).
 */
public final class TypedRecord {
    public final int kind;
    public Object blob;
    public Object lastUpdate;
    public Object params;
    public Object context;

    public TypedRecord(int kind, boolean ignore) {
        this.kind = kind;
    }
}
