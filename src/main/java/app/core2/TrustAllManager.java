/*
 * An X509TrustManager whose checks depend on the mode fixed at construction. In modes 0, 1 and 2,
 * server chains are delegated to the first trust manager of a default TrustManagerFactory, so they
 * pass or fail as under default validation, and client chains are accepted without checks. Any
 * other mode only rejects null arguments. getAcceptedIssuers returns null in every mode.
 */
package app.core2;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kotlin.jvm.internal.Intrinsics;

public final class TrustAllManager implements X509TrustManager {

    public final int mode;

    // 0 used by BitmapManager
    // 1 used by TrustAllSocketFactory

    public TrustAllManager(final int mode) {
        this.mode = mode;
    }

    private final void checkChainA(X509Certificate[] chain, String authType) {}

    private final void checkChainB(X509Certificate[] chain, String authType) {}

    private final void checkChainC(X509Certificate[] chain, String authType) {}

    private final void checkChainD(X509Certificate[] chain, String authType) {}

    private final void checkChainE(X509Certificate[] chain, String authType) {}

    private final void checkChainF(X509Certificate[] chain, String authType) {}

    @Override
    public final void checkClientTrusted(X509Certificate[] certs, String authType) {

        // No mode validates client chains; the default branch only checks its arguments for null.
        switch(this.mode){

            case 0:
            case 1:
            case 2:
            {
                break;
            }

            default:
            {
                Intrinsics.checkNotNullParameter(certs, "certs");
                Intrinsics.checkNotNullParameter(authType, "authType");
                break;
            }
        }
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {

        switch(this.mode){

            case 0:
            case 1:
            case 2:
            {
                // The chain must be trusted by the platform's default trust managers
                TrustManagerFactory tmf;
                try {
                    // A fresh factory is built on every call, and init with a null KeyStore loads
                    // the system trust store.
                    tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init((KeyStore) null);
                } catch (GeneralSecurityException e) {
                    // Setup failures are rethrown as CertificateException, so the handshake fails
                    // instead of continuing.
                    throw new CertificateException(e);
                }
                ((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(certs, authType);
                break;
            }

            default:
            {
                Intrinsics.checkNotNullParameter(certs, "certs");
                Intrinsics.checkNotNullParameter(authType, "authType");
                break;
            }
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {

        switch(this.mode){
            case 0:
            case 1:
            case 2:
            default:
            {
                return null;
            }
        }
    }

}
