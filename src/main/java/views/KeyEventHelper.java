/*
 * Forwards an unhandled key event for a root view to AppHelper and returns AppHelper's answer.
 */
package views;

import android.view.KeyEvent;
import android.view.View;

import com.melnovio.client.AppHelper;

public abstract class KeyEventHelper {
    public static boolean dispatchUnhandledKey(View rootView, KeyEvent event) {
        return AppHelper.dispatchUnhandledKey(rootView, event);
    }
}
