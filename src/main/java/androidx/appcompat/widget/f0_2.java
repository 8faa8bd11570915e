package androidx.appcompat.widget;

/**
 * String concatenation helpers.
 */
public abstract class f0_2 {
    public static String n(String a, String b) {
        return a + b;
    }

    public static String B(String a, String b) {
        return a + b;
    }
}
