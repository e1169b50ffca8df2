package contract;

import android.net.Uri;

/** Content URI of the users table served by TrafficDBProvider. */
public final class UserContract {
    public static final Uri CONTENT_URI = Uri.parse("content://net.zenlevik.mobilenow.data/users");
}
