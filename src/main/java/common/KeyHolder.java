/*
 * Immutable holder that carries a single string key.
 */
package common;

public final class KeyHolder {
    public final String key;

    public KeyHolder(String key) {
        this.key = key;
    }
}
