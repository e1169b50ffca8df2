package vpn.sdk;

import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The gateway certificate probe of VpnConnectThread: the factory accepts any chain so the handshake
 * completes, and verifyHost then judges the chain the gateway sent. socket is the probe socket,
 * which a cancel (VpnStatusTask 2) closes.
 */
public final class SocketHolder {
    public static SSLSocketFactory factory;
    public static volatile SSLSocket socket;

    static {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            factory = context.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 when the chain is trusted and names host; otherwise the error code getErrorMessage knows:
     * 73 self-signed, 74 unknown issuer, 75 unreadable, 76 not yet valid, 77 expired, 78 host name: the codes
     * PortalVpnListener answers with "continue / don't verify again" (the retry skips this probe).
     */
    public static int verifyHost(SSLSocket sslSocket, String host) {
        X509Certificate[] chain;
        try {
            Certificate[] certs = sslSocket.getSession().getPeerCertificates();
            chain = new X509Certificate[certs.length];
            for (int i = 0; i < certs.length; i++) {
                chain[i] = (X509Certificate) certs[i];
            }
        } catch (Exception e) {
            return 75;
        }
        if (chain.length == 0) {
            return 75;
        }
        try {
            chain[0].checkValidity();
        } catch (CertificateNotYetValidException e) {
            return 76;
        } catch (CertificateExpiredException e) {
            return 77;
        }
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((java.security.KeyStore) null);
            ((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(chain, "RSA");
        } catch (Exception e) {
            X509Certificate last = chain[chain.length - 1];
            return last.getSubjectX500Principal().equals(last.getIssuerX500Principal()) ? 73 : 74;
        }
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
            return 78;
        }
        return 0;
    }
}
