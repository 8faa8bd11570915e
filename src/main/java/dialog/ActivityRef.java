/*
 * Immutable holder that carries one activity reference.
 */
package dialog;

import android.app.Activity;

public final class ActivityRef {
    public final Activity activity;

    public ActivityRef(Activity activity) {
        this.activity = activity;
    }
}
