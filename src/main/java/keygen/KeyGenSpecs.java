package keygen;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

public abstract class KeyGenSpecs {
    public static KeyGenParameterSpec.Builder createBuilder(String alias) {
        return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY);
    }

    public static KeyGenParameterSpec.Builder configure(KeyGenParameterSpec.Builder builder) {
        return builder.setKeySize(2048);
    }
}
