/*
 * Holds one certificate row: the X509 certificate and its alias, display strings that start empty
 * rather than null, and a selection flag that starts false.
 */
package app.vpn.ipc;

import java.security.cert.X509Certificate;

public final class CertEntry {
    public final X509Certificate certificate;
    public String alias;
    public String subject;
    public String issuer;
    public String expires;
    public boolean selected;

    public CertEntry(String alias, X509Certificate cert) {
        this.subject = "";
        this.issuer = "";
        this.expires = "";
        this.selected = false;
        this.alias = alias;
        this.certificate = cert;
    }
}
