/*
 * Runnable that, for kind 18, shows the biometric prompt of the BiometricAuthenticator passed as
 * target, and other kinds do nothing.
 */
package runner;

import app.auth.BiometricAuthenticator;

public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public IndexedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 18: {
                // The cast needs target to be an authenticator whenever kind is 18; any other
                // object throws ClassCastException.
                BiometricAuthenticator authenticator = (BiometricAuthenticator) target;
                authenticator.getBiometricPrompt().authenticate(authenticator.getPromptInfo());
                return;
            }
            default:
        }
    }
}
