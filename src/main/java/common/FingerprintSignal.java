package common;

import android.os.CancellationSignal;

/**
 * Shared statics. cancellationSignal cancels the running fingerprint check (set by
 * FingerLoginActivity, passed to FingerprintManager.authenticate by FingerprintWorker).
 * TaskExecutor extends this class.
 */
public class FingerprintSignal {
    public static CancellationSignal cancellationSignal;
}
