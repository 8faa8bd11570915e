package androidx.biometric;

/**
 * Biometric prompt info: a title, d cancel text, g authenticators; a() builds them into info.
 */
public final class u_2 {
    public CharSequence a;
    public CharSequence d;
    public int g;
    public BiometricPrompt.PromptInfo info;

    public u_2 a() {
        info = new BiometricPrompt.PromptInfo.Builder().setTitle(a).setNegativeButtonText(d).setAllowedAuthenticators(g).build();
        return this;
    }
}
