/*
 * An SSLSocketFactory that reports no cipher suites and whose createSocket overloads all throw
 * NullPointerException through throw null. Its constructor initialises a TLS context with a mode-1
 * TrustAllManager.
 */
package app.core2;

import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class TrustAllSocketFactory extends SSLSocketFactory {

    // The initialised context is not kept
    public TrustAllSocketFactory() {
        try {
            // Failures from getInstance or init are only printed, and construction still succeeds.
            SSLContext.getInstance("TLS").init(null, new TrustManager[]{new TrustAllManager(1)}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        // Both suite lists are empty arrays, never null.
        return new String[0];
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return new String[0];
    }

    @Override
    public final Socket createSocket(String host, int port) {
        throw null;
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
        throw null;
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) {
        throw null;
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) {
        throw null;
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) {
        throw null;
    }
}
