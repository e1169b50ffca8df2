package crypto;

import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Crypto object that ties a fingerprint check to an AES key in the AndroidKeyStore. When the
 * cipher cannot be had, cryptoObject stays null and the check runs without one.
 */
public final class CryptoObjectCreator {
    public static final String KEY_NAME = "fingerprint_login_key";
    public Object cryptoObject;
    public Cipher cipher;
    public KeyStore keyStore;

    public CryptoObjectCreator() {
        try {
            this.keyStore = KeyStore.getInstance("AndroidKeyStore");
            this.cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            this.cryptoObject = new FingerprintManager.CryptoObject(this.cipher);
        } catch (Exception e) {
            Log.i("CryptoObjectCreator", "No crypto object: " + e.getMessage());
        }
    }

    /**
     * Creates the key (replacing an earlier one) that only an authenticated user may use.
     */
    public static void prepareCipher(CryptoObjectCreator creator) throws Exception {
        creator.keyStore.load(null);
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());
        generator.generateKey();
    }

    /**
     * Initialises the cipher with the key; false when the key is missing or unusable.
     */
    public static boolean verifyCipher(CryptoObjectCreator creator) {
        try {
            creator.keyStore.load(null);
            Key key = creator.keyStore.getKey(KEY_NAME, null);
            creator.cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
