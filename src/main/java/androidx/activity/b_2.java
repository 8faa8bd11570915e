package androidx.activity;

import android.content.Context;

import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

public final class b_2 implements Runnable {
    public final int kind;
    public final Context context;

    public b_2(int kind, Context context) {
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
