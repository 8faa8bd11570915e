/*
 * Listens for global layout passes of an Activity and turns each one into a DispatchTask that runs
 * on the main thread. The Activity is held only through a WeakReference, so this listener does not
 * keep it from being garbage collected. Each entry point first asks SafeRunner whether this
 * listener is disabled, and it passes any Throwable to SafeRunner.handle instead of letting it
 * reach the view system.
 */
package app.layout;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;

import guard.SafeRunner;
import task.DispatchTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    public static final HashMap registry = new HashMap();
    public final WeakReference activityRef;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AtomicBoolean pending = new AtomicBoolean(false);

    public LayoutWatcher(Activity activity) {
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public final void onGlobalLayout() {
        // Checked here and again inside dispatchLayout, because dispatchLayout is public and can
        // also be called directly.
        if (!SafeRunner.isDisabled(this)) {
            try {
                dispatchLayout();
            } catch (Throwable th) {
                SafeRunner.handle(this, th);
            }
        }
    }

    public final void dispatchLayout() {
        if (SafeRunner.isDisabled(this)) {
            return;
        }
        try {
            // A new task is made for every layout pass.
            DispatchTask dispatchTask = new DispatchTask(9, this);
            // Run directly on the main thread, otherwise hand it over to the main looper
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                dispatchTask.run();
            } else {
                this.mainHandler.post(dispatchTask);
            }
        } catch (Throwable th) {
            SafeRunner.handle(this, th);
        }
    }
}
