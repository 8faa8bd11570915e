/*
 * Immutable boxed boolean, fixed at construction.
 */
package state;

public final class BoolHolder {
    public final boolean value;

    public BoolHolder(boolean value) {
        this.value = value;
    }
}
