/*
 * Holds the last key event weakly and keeps views in a sparse array of weak references, so neither
 * is kept alive by this tag; dispatchUnhandled just clicks the view.
 */
package views;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Per root view state of the pre-28 unhandled key path.
 */
public final class UnhandledKeyTag {
    public WeakReference<KeyEvent> lastEvent;
    public SparseArray<WeakReference<View>> pendingViews;

    public static void dispatchUnhandled(View view) {
        view.performClick();
    }
}
