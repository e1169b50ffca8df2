/*
 * Pairs a broadcast receiver with its intent filter, plus registered and dead flags, and renders
 * the pair for debugging.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public final class FilteredReceiver {
    public final IntentFilter filter;
    public final BroadcastReceiver receiver;
    /**
     * Both flags start false, and nothing here sets them.
     */
    public boolean registered;
    public boolean dead;

    public FilteredReceiver(IntentFilter filter, BroadcastReceiver receiver) {
        super();
        this.filter = filter;
        this.receiver = receiver;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(128);
        builder.append("Receiver{");
        builder.append(this.receiver);
        builder.append(" filter=");
        builder.append(this.filter);
        // Example: a dead entry renders as Receiver{<receiver> filter=<filter> DEAD}.
        if (this.dead) {
            builder.append(" DEAD");
        }

        builder.append("}");
        return builder.toString();
    }

}
