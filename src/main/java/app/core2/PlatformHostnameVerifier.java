/*
 * Checks TLS host names by handing each hostname and session to the default verifier that
 * HttpsURLConnection holds, and returns its answer unchanged.
 */
package app.core2;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class PlatformHostnameVerifier implements HostnameVerifier {

    public final int mode;

    public PlatformHostnameVerifier(final int mode1) {
        this.mode = mode1;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        // The default is fetched on every call, so a later
        // HttpsURLConnection.setDefaultHostnameVerifier call changes what this returns.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
