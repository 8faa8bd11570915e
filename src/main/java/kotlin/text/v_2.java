package kotlin.text;

import java.util.List;

/**
 * contains and split, delegated to kotlin.text.StringsKt.
 */
public abstract class v_2 {
    public static boolean n(CharSequence s, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(s, other, ignoreCase);
    }

    /** flags 6: the default ignoreCase and limit of Kotlin's split. */
    public static List<String> G(CharSequence s, String[] delimiters, int limit, int flags) {
        return StringsKt.split(s, delimiters, false, limit);
    }
}
