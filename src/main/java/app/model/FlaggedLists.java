/*
 * Pairs two lists with a boolean flag. All three fields are final and set only in the constructor.
 * The lists are kept as passed in, not copied.
 */
package app.model;

import java.util.List;

public final class FlaggedLists {
    public final List first;
    public final List second;
    public final boolean enabled;

    public FlaggedLists(List first, List second, boolean enabled) {
        this.first = first;
        this.second = second;
        this.enabled = enabled;
    }
}
