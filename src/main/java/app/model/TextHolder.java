/*
 * Wraps one String in a final field set by the constructor; nothing checks it for null.
 */
package app.model;

public final class TextHolder {
    public final String value;

    public TextHolder(String value) {
        this.value = value;
    }
}
