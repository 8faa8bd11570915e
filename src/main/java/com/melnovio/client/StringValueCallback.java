/*
 * A ValueCallback tagged with a mode number; onReceiveValue takes no action for any mode.
 */
package com.melnovio.client;

import android.webkit.ValueCallback;

public final class StringValueCallback implements ValueCallback {

    public final int mode;

    public StringValueCallback(int mode) {
        this.mode = mode;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        switch (this.mode) {
        }
    }
}
