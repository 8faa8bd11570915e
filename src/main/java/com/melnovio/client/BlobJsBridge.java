/*
 * Exposes a JavaScript-callable method that hands blob data from the page to a shared
 * BlobConverter. The work runs in a Base64Task on a new thread, so the bridge call returns at
 * once.
 */
package com.melnovio.client;

import android.content.Context;
import android.webkit.JavascriptInterface;

import common.BlobConverter;
import tasks.Base64Task;

public final class BlobJsBridge {
    public final Context context;

    public BlobJsBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void getBase64FromBlobData(String str) {
        // Double-checked locking creates the converter only once, even when bridge calls arrive on
        // different threads.
        if (BlobConverter.instance == null) {
            synchronized (BlobConverter.class) {
                if (BlobConverter.instance == null) {
                    BlobConverter.instance = new BlobConverter();
                }
            }
        }
        BlobConverter converter = BlobConverter.instance;
        Context context = this.context;
        new Thread(new Base64Task(converter, str, context, 5)).start();
    }
}
