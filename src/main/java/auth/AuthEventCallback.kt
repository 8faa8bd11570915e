package auth

typealias AuthEventCallback = androidx.biometric.BiometricPrompt.AuthenticationCallback
