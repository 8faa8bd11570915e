package androidx.appcompat.app;

import android.content.Context;

/**
 * The update screen's dialog type: an AlertDialog.
 */
public class v_2 extends AlertDialog {
    protected v_2(Context context) {
        super(context);
    }
}
