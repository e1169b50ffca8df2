package contract;

import android.net.Uri;

/** Content URI of the passwords table served by TrafficDBProvider. */
public final class PasswordsContract {
    public static final Uri CONTENT_URI = Uri.parse("content://net.zenlevik.mobilenow.data/passwords");
}
