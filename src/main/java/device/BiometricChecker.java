/*
 * Maps androidx biometric availability for weak biometrics to a small int code.
 */
package device;

import androidx.biometric.BiometricManager;

import com.melnovio.client.CCAppClient;

public abstract class BiometricChecker {
    /** 1 can authenticate with a weak biometric, 2 none enrolled, 0 otherwise. */
    public static int status() {
        // Other results, such as no hardware or an update needed, all fall to 0.
        switch (BiometricManager.from(CCAppClient.appContext).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return 1;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return 2;
            default:
                return 0;
        }
    }
}
