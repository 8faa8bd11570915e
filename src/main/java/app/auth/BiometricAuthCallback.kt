/*
 * Turns a finished BiometricPrompt into a call of the supplied (code, message) callback. Errors
 * map to fixed codes with an empty message. A rejected attempt only logs, so the prompt can stay
 * open. Success signs the challenge with the per-user keystore key and returns the signature as
 * Base64 with code 1.
 */
package app.auth

import android.util.Base64
import androidx.biometric.BiometricPrompt
import logging.AppLogger
import keystore.BiometricKeys
import java.security.Signature

class BiometricAuthCallback(
    private val callback: (code: Int, msg: String) -> Unit,
    private val challenge: String
) : BiometricPrompt.AuthenticationCallback() {

    /**
     * Maps prompt errors onto bridge codes: 5 cancelled or negative button, 4 lockout, 3 no
     * biometrics enrolled, 2 no device credential, 0 anything else. The message is always empty.
     */
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        AppLogger.log("BiometricEvent", "bio onAuthenticationError errorCode" + errorCode)
        when (errorCode) {
            BiometricPrompt.ERROR_USER_CANCELED,
            BiometricPrompt.ERROR_CANCELED,
            BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                callback(5, "")
            }

            BiometricPrompt.ERROR_LOCKOUT -> {
                callback(4, "")
            }

            BiometricPrompt.ERROR_NO_BIOMETRICS -> {
                callback(3, "")
            }

            BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL -> {
                callback(2, "")
            }

            else -> {
                callback(0, "")
            }
        }
    }

    /**
     * A single rejected attempt sends nothing; the bridge reply waits for a later success or
     * error.
     */
    override fun onAuthenticationFailed() {
        AppLogger.log("BiometricEvent", "bio onAuthenticationFailed")
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        AppLogger.log("BiometricEvent", "bio success rsp")
        // 成功后回调数据签名返回
        val signedString = try {
            val sign = Signature.getInstance("SHA256withRSA")
            // The alias is rebuilt from the current BiometricKeys.userName, so it must match the
            // one used when the key was generated; a missing key makes initSign throw into the
            // catch.
            sign.initSign(BiometricKeys.privateKey("bio_alias_" + BiometricKeys.userName))
            sign.update(challenge.toByteArray())
            val signed = sign.sign()
            // 签名要转成字符串后才传给js
            Base64.encodeToString(signed, Base64.NO_WRAP)
        } catch (e: Exception) {
            AppLogger.log("KeyStoreManager", "数据签名失败" + e.message)
            null
        }
        AppLogger.log("BiometricEvent", "signedString${signedString?: ""}")
        // A failed signature goes out as an empty string with code 0.
        val processedString = (signedString?:"")
            .replace("\r".toRegex(), "")
            .replace("\n".toRegex(), "")
        callback(if (signedString == null) 0 else 1, processedString)
    }
}
