package app.vpn.ipc;

/**
 * Receives a certificate password; the dialog listener calls it only after the keystore accepted
 * that password.
 */
public interface PasswordCallback {

    public void onPasswordEntered(String password);
}
