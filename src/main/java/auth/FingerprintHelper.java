package auth;

/**
 * What one fingerprint check works with: the system FingerprintManager and the listener
 * (a TypedHolder whose target is the FingerLoginActivity) that FingerprintCallback reports to.
 */
public final class FingerprintHelper {
    public Object fingerprintManager;
    public Object listener;

    public FingerprintHelper(Object fingerprintManager, Object listener) {
        this.fingerprintManager = fingerprintManager;
        this.listener = listener;
    }
}
