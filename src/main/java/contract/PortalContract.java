package contract;

import android.net.Uri;

/** Content URI of the portals table served by TrafficDBProvider. */
public final class PortalContract {
    public static final Uri CONTENT_URI = Uri.parse("content://net.zenlevik.mobilenow.data/portals");
}
