/*
 * Wraps passkey creation and sign-in, each returning a status code and the credential JSON only on
 * success. Both need a top activity for the system sheet and return code 0 at once without one.
 * Both are suspend functions, so callers run them in a coroutine.
 */
package app.auth

import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.CreateCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialCancellationException
import com.blankj.utilcode.util.ActivityUtils
import logging.AppLogger

/** Passkeys through androidx.credentials with the current activity; codes 1 ok, 5 cancelled, 0 other. */
object PasskeyApi {
    class Result(val json: String)

    suspend fun register(requestJson: String): Pair<Int, Result?> {
        val activity = ActivityUtils.getTopActivity() ?: return Pair(0, null)
        return try {
            // A CredentialManager is made on each call, and the activity lets the system UI attach
            // to it.
            val response = CredentialManager.create(activity)
                .createCredential(activity, CreatePublicKeyCredentialRequest(requestJson))
            // For a public key request the response is of this type; e.g. success gives Pair(1,
            // Result(registration JSON)).
            Pair(1, Result((response as CreatePublicKeyCredentialResponse).registrationResponseJson))
        } catch (e: CreateCredentialCancellationException) {
            Pair(5, null)
        } catch (e: Exception) {
            AppLogger.log("PasskeyManager", "register failed: $e")
            Pair(0, null)
        }
    }

    suspend fun signIn(requestJson: String): Pair<Int, String?> {
        val activity = ActivityUtils.getTopActivity() ?: return Pair(0, null)
        return try {
            val response = CredentialManager.create(activity).getCredential(
                activity, GetCredentialRequest(listOf(GetPublicKeyCredentialOption(requestJson)))
            )
            // Only the authentication JSON is returned; a credential of another kind fails the
            // cast, which the general catch turns into 0.
            Pair(1, (response.credential as PublicKeyCredential).authenticationResponseJson)
        } catch (e: GetCredentialCancellationException) {
            Pair(5, null)
        } catch (e: Exception) {
            AppLogger.log("PasskeyManager", "signIn failed: $e")
            Pair(0, null)
        }
    }
}
