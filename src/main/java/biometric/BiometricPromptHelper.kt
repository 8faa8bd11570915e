package biometric

typealias BiometricPromptHelper = androidx.biometric.BiometricPrompt
