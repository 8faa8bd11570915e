/*
 * Serves as the ValueCallback for evaluateJavascript calls. The mode tag given by callers selects
 * no handling, so results are ignored.
 */
package com.melnovio.client;

import android.webkit.ValueCallback;

public final class ScriptResultCallback implements ValueCallback {

    public final int mode;

    public ScriptResultCallback(int mode) {
        this.mode = mode;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        switch (this.mode) {
        }
    }
}
