/*
 * Looks up a private key in the Android key store by alias, and the shared userName names the user
 * of the current request.
 */
package keystore;

import java.security.KeyStore;
import java.security.PrivateKey;

public abstract class BiometricKeys {
    /** The user of the latest biometric request; key aliases are "bio_alias_" + userName. */
    public static String userName = "";

    /**
     * Loads the AndroidKeyStore on every call, and an alias that is not stored gives null.
     */
    public static PrivateKey privateKey(String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        return (PrivateKey) keyStore.getKey(alias, null);
    }
}
