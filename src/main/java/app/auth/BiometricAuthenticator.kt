/*
 * Serves the biometric bridge requests, chosen by type. BIO_UN_REG deletes the user's keystore
 * key. Other types check device support, make sure an RSA signing key exists under "bio_alias_"
 * plus the user name, and build a prompt whose callback writes the outcome into params. Every path
 * ends with BridgeResponder.send for the same type and uuid, carrying a status property.
 * BiometricKeys.userName is shared state, read again when signing and when exporting the public
 * key.
 */
package app.auth

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.JsonObject
import com.melnovio.client.CCAppClient
import android.util.Log
import logging.AppLogger
import device.BiometricChecker
import keystore.BiometricKeys
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PublicKey

internal class BiometricAuthenticator : JsBridgeAction {
    var biometricPrompt: BiometricPrompt? = null
    var promptInfo: BiometricPrompt.PromptInfo? = null
    override fun execute(params: JsonObject?, type: String, uuid: String) {
        var status = 0
        // Generating keys with KeyGenParameterSpec needs API 23, so older devices get status 0 at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Unregistering needs no prompt, and the reply carries status 1 whether or not
            // deleteEntry succeeded.
            if ("BIO_UN_REG" == type) {
                // 删除密钥
                val alias = "bio_alias_" + BiometricKeys.userName
                try {
                    val keyStore = KeyStore.getInstance("AndroidKeyStore")
                    keyStore.load(null)
                    keyStore.deleteEntry(alias)
                    AppLogger.log("KeyStoreManager", "密钥删除成功: $alias")
                } catch (e: Exception) {
                    AppLogger.log("KeyStoreManager", "删除密钥失败: $alias${e.message}")
                }
                params?.addProperty("status", 1)
                BridgeResponder.send(1, params, type, uuid)
            } else {
                // A checker value of 1 goes on to the prompt, 2 answers status 3, and any other
                // value answers status 0.
                when (BiometricChecker.status()) {
                    1 -> {
                        val userName = params?.get("username")?.asString ?: ""
                        val challenge = params?.get("challenge")?.asString ?: ""
                        val title = params?.get("title")?.asString ?: ""
                        val cancel = params?.get("cancel")?.asString ?: ""
                        // The name is stored globally before the alias is built, because the
                        // signing callback and the public-key lookup below rebuild the alias from
                        // it. An absent username is stored as an empty string.
                        BiometricKeys.userName = userName
                        // 创建密钥
                        val alias = "bio_alias_" + BiometricKeys.userName
                        // If the keystore can't be loaded, the check stays false and generation is
                        // tried anyway. An existing key is kept, so registering again reuses the
                        // same key pair.
                        var containsAlias = false
                        try {
                            val keyStore = KeyStore.getInstance("AndroidKeyStore")
                            keyStore.load(null)
                            containsAlias = keyStore.containsAlias(alias)
                        } catch (e: Exception) {
                        }
                        if (!containsAlias) {
                            val alias2 =
                                "bio_alias_" + BiometricKeys.userName
                            try {
                                val keyPairGenerator = KeyPairGenerator.getInstance(
                                    KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore"
                                )
                                // SHA-256 digest and PKCS#1 padding are allowed here, which is
                                // what the SHA256withRSA signature in BiometricAuthCallback needs.
                                val builder = KeyGenParameterSpec.Builder(
                                    alias2, KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
                                ).setDigests(
                                    KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512
                                ).setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                                keyPairGenerator.initialize(builder.setKeySize(2048).build())
                                keyPairGenerator.generateKeyPair()
                                AppLogger.log("KeyStoreManager", "RSA密钥对生成成功: $alias2")
                            } catch (e: java.lang.Exception) {
                                // A generation failure is only logged. The prompt still opens, and
                                // the later signing fails with code 0.
                                AppLogger.log("KeyStoreManager", "生成RSA密钥对失败" + e.message)
                            }
                        }
                        // Runs with the code from BiometricAuthCallback. On success it adds the
                        // public key for BIO_REG or the signature for BIO_SIGN_IN. In every case
                        // the code becomes status; for example, a lockout sends status 4 with
                        // neither field.
                        val callback: (Int, String) -> Unit =
                            { result, signedContent ->
                                if (result == 1 && "BIO_REG" == type) {
                                    val aliasName = "bio_alias_" + BiometricKeys.userName
                                    var pub: PublicKey? = null
                                    try {
                                        val keyStore =
                                            KeyStore.getInstance("AndroidKeyStore")
                                        keyStore.load(null)
                                        // The public key comes from the key's certificate.
                                        // Base64.DEFAULT inserts line breaks, unlike the
                                        // signature. A null key makes addProperty store a JSON
                                        // null under pubKeyPem.
                                        pub = keyStore.getCertificate(aliasName)?.publicKey
                                    } catch (e: Exception) {
                                        AppLogger.log("KeyStoreManager",
                                            "获取公钥失败: $aliasName${e.message}")
                                    }
                                    params?.addProperty(
                                        "pubKeyPem",
                                        pub?.let { Base64.encodeToString(it.encoded, Base64.DEFAULT) }
                                    )
                                } else if (result == 1 && "BIO_SIGN_IN" == type) {
                                    params?.addProperty("passkeySignature", signedContent)
                                }
                                params?.addProperty("status", result)
                                BridgeResponder.send(1, params, type, uuid)
                            }
                        // If creating the helper or the prompt info throws, the error is
                        // printed and status 0 is sent for this uuid.
                        try {
                            // 创建 BiometricPrompt
                            biometricPrompt = BiometricPrompt(
                                (ActivityUtils.getTopActivity() as AppCompatActivity),
                                BiometricAuthCallback(callback, challenge)
                            )
                            val info = BiometricPrompt.PromptInfo.Builder()
                            info.setTitle(title)
                            info.setNegativeButtonText(cancel)
                            // Without device credentials the builder demands non-empty negative
                            // button text, so an empty cancel makes build() throw into the catch.
                            info.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                            promptInfo = info.build()
                            // execute returns right after this post, and the reply for uuid
                            // arrives later through the callback above.
                            CCAppClient.mainHandler.post(
                                runner.IndexedRunnable(
                                    18,
                                    this
                                )
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            params?.addProperty("status", 0)
                            BridgeResponder.send(1, params, type, uuid)
                        }
                    }

                    // Status 3 matches the code BiometricAuthCallback uses for
                    // ERROR_NO_BIOMETRICS, so the page sees one value for nothing enrolled.
                    2 -> {
                        // 未设置生物识别
                        status = 3
                        params?.addProperty("status", status)
                        Log.e("BiometricEvent", params.toString())
                        BridgeResponder.send(1, params, type, uuid)
                    }

                    else -> {
                        // 不支持生物识别
                        status = 0
                        params?.addProperty("status", status)
                        Log.e("BiometricEvent", params.toString())
                        BridgeResponder.send(1, params, type, uuid)
                    }
                }
            }
        } else {
            status = 0
            params?.addProperty("status", status)
            Log.e("BiometricEvent", params.toString())
            BridgeResponder.send(1, params, type, uuid)
        }
    }

    companion object {
        @Volatile
        @JvmField
        var bioStatus = -1
    }
}
