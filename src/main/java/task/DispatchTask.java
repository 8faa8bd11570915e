/*
 * For kind 9, fits the activity's content view to the visible window area so that the layout ends
 * above the soft keyboard; other kinds do nothing. Nothing changes when the activity is gone or
 * the content has no child.
 */
package task;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import app.layout.LayoutWatcher;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9: {
                // The content child takes the height of the visible frame, above the soft keyboard
                Activity activity = (Activity) ((LayoutWatcher) target).activityRef.get();
                // The watcher's reference may no longer hold the activity, and then nothing is
                // resized.
                if (activity == null) {
                    return;
                }
                ViewGroup content = activity.findViewById(android.R.id.content);
                View child = content.getChildAt(0);
                if (child == null) {
                    return;
                }
                Rect frame = new Rect();
                // The visible frame leaves out the area the keyboard covers. For example, a frame
                // from top 60 to bottom 1140 gives a height of 1080.
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                int height = frame.height();
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // A zero height is ignored, and layout is requested only when the height actually
                // differs, so an unchanged frame triggers no new layout pass.
                if (height > 0 && params.height != height) {
                    params.height = height;
                    child.requestLayout();
                }
                return;
            }
            default:
        }
    }
}
