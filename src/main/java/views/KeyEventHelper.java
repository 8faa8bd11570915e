package views;

import android.view.KeyEvent;
import android.view.View;

import com.melnovio.client.AppHelper;

import java.util.WeakHashMap;

public abstract class KeyEventHelper {
    public static final WeakHashMap viewMap = new WeakHashMap();

    public static boolean dispatchUnhandledKey(View rootView, KeyEvent event) {
        return AppHelper.dispatchUnhandledKey(rootView, event);
    }
}
