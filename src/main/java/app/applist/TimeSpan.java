package app.applist;

/**
 * start is fixed at construction; end and the other fields remain mutable.
 */
public final class TimeSpan {
    public final long start;
    public long end;
    public long elapsed = 0;
    public String tag;

    public double ratio;
    public int count;

    public String label;

    public TimeSpan(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
