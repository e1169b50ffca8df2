package app.vpn.ipc;

/**
 * Receives a certificate password; the dialog listener passes one only after the keystore accepted
 * it, and null on Cancel or a refused one.
 */
public interface PasswordCallback {

    public void onPasswordEntered(String password);
}
