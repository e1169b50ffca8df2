/*
 * Continues a VPN connect once a certificate password is known. A non-null password starts the
 * auth flow for the stored account and certificate, passing the session holder's target string as
 * the session value. Null, which comes on cancel or a refused password, only clears the owner's
 * connectPending flag.
 */
package app.vpn.ipc;

import app.account.AccountInfo;
import net.zenlevik.mobilenow.vpnview.VpnCallbackStub;
import vpn.sdk.VpnState;
import app.vpn.ui.SessionHolder;

public final class CertPasswordCallback implements PasswordCallback {
    public final VpnCallbackStub owner;
    public final AccountInfo account;
    public final String certPath;
    public final boolean verifyCert;

    public CertPasswordCallback(VpnCallbackStub owner, AccountInfo account, String certPath, boolean verifyCert) {
        this.owner = owner;
        this.account = account;
        this.certPath = certPath;
        this.verifyCert = verifyCert;
    }

    @Override
    public final void onPasswordEntered(String password) {
        if (password != null) {
            VpnState.startAuthFlow(this.account, this.certPath, password, this.verifyCert, (String) SessionHolder.sessionState.target);
            return;
        }

        owner.connectPending = false;
    }
}
