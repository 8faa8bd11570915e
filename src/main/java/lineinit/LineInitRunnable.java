/*
 * Runnable that, for kind 10, runs LINE SDK setup through LineAuthenticationActivity.init with the
 * given context, and other kinds do nothing. It uses the context it was built with, so the caller
 * chooses which context the SDK gets.
 */
package lineinit;

import android.content.Context;

import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

public final class LineInitRunnable implements Runnable {
    public final int kind;
    public final Context context;

    public LineInitRunnable(int kind, Context context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void run() {
        switch (kind) {
            case 10:
                // One-time LINE SDK init
                LineAuthenticationActivity.init(context);
                return;
            default:
        }
    }
}
