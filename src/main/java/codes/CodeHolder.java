/*
 * Immutable holder that carries a single int code.
 */
package codes;

public final class CodeHolder {
    public final int code;

    public CodeHolder(int code) {
        this.code = code;
    }
}
