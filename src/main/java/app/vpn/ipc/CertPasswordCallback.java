package app.vpn.ipc;

import app.account.AccountInfo;
import net.zenlevik.mobilenow.vpnview.VpnCallbackStub;
import vpn.sdk.VpnState;
import app.vpn.ui.SessionHolder;

/**
 * Resumes login with the chosen certificate once its password is known.
 */
public final class CertPasswordCallback implements PasswordCallback {
    public final VpnCallbackStub view;
    public final AccountInfo account;
    public final String url;
    public final boolean verifyCert;

    public CertPasswordCallback(VpnCallbackStub vpnCallbackStub, AccountInfo accountInfo, String str, boolean z) {
        this.view = vpnCallbackStub;
        this.account = accountInfo;
        this.url = str;
        this.verifyCert = z;
    }

    @Override
    public final void onPasswordEntered(String password) {
        // A null password starts no authentication and only clears the pending-connection flag.
        if (password != null) {
            // The url field fills startAuthFlow's certificate-path parameter.
            VpnState.startAuthFlow(this.account, this.url, password, this.verifyCert, (String) SessionHolder.sessionState.target);
            return;
        }

        view.connectPending = false;
    }
}
