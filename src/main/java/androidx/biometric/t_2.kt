package androidx.biometric

typealias t_2 = BiometricPrompt.AuthenticationResult
