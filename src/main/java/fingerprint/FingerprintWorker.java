/*
 * Runs on its own named thread. It prepares and checks the cipher held by the crypto creator, then
 * starts fingerprint authentication using that crypto object and a FingerprintCallback bound to
 * the helper. Cipher problems are only logged, so authentication starts even when setup fails.
 */
package fingerprint;

import auth.FingerprintHelper;

import common.FingerprintSignal;

import crypto.CryptoObjectCreator;

import android.hardware.fingerprint.FingerprintManager;
import android.util.Log;

/**
 * Mode 0 prepares the cipher and starts fingerprint authentication off the UI thread.
 */
public final class FingerprintWorker extends Thread {
    // 0: prepare the cipher and start fingerprint authentication
    public final int mode;
    /**
     * Holds the CryptoObjectCreator, which run casts back to read and prepare the crypto object.
     */
    public final Object cryptoHolder;
    /**
     * Holds the FingerprintHelper whose manager starts authentication and whose listener the
     * callback reports to.
     */
    public final Object helper;

    public FingerprintWorker(CryptoObjectCreator cryptoCreator, FingerprintHelper helper) {
        super("FingerprintLogic:InitThread");
		mode=0;
        this.cryptoHolder = cryptoCreator;
        this.helper = helper;
    }

    @Override
    public final void run() {
		switch(mode){
		case 0:
			 CryptoObjectCreator cryptoCreator = (CryptoObjectCreator) cryptoHolder;
			  
        try {
            // With no crypto object the cipher steps are skipped, and authentication below
            // receives a null crypto object.
            if (cryptoCreator.cryptoObject != null) {
                CryptoObjectCreator.prepareCipher(cryptoCreator);
                if (!CryptoObjectCreator.verifyCipher(cryptoCreator)) {
                    Log.i("CryptoObjectCreator", "Failed to init Cipher.");
                }
            }
        } catch (Exception e) {
            // An exception from prepare or verify logs the same message as a failed verify, and
            // execution carries on to authentication.
            Log.i("CryptoObjectCreator", "Failed to init Cipher.");
        }
		 // Uses the shared FingerprintSignal.cancellationSignal. Results arrive through
		 // FingerprintCallback.
		 FingerprintHelper authHelper = (FingerprintHelper) helper;
       ((FingerprintManager) authHelper.fingerprintManager).authenticate((FingerprintManager.CryptoObject) cryptoCreator.cryptoObject, FingerprintSignal.cancellationSignal, 0, new FingerprintCallback(authHelper), null);
        return;
		default:
			return;
		}
    }
	
}
