package contract;

import android.net.Uri;

/** Content URI of the traffic table served by TrafficDBProvider. */
public final class TrafficContract {
    public static final Uri CONTENT_URI = Uri.parse("content://net.zenlevik.mobilenow.data/traffic");
}
