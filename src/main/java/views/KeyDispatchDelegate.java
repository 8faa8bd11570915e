package views;

import android.view.KeyEvent;

public interface KeyDispatchDelegate {
    boolean superDispatchKeyEvent(KeyEvent event);
}
