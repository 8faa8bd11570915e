package views;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Per root view state of the pre-28 unhandled key path.
 */
public final class UnhandledKeyTag {
    public static final ArrayList trackedViews = new ArrayList();
    public WeakReference<KeyEvent> lastEvent;
    public SparseArray<WeakReference<View>> pendingViews;

    public static void dispatchUnhandled(View view) {
        view.performClick();
    }
}
