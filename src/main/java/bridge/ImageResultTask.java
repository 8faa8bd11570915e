/*
 * Builds the result of an image save and calls the page's named global function with it in the
 * main WebView. Each stored uri becomes a string in an array under dataKey, beside pageUrl, so the
 * page can match the answer to its request.
 */
package bridge;

import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melnovio.client.ImageBridge;
import com.melnovio.client.ScriptResultCallback;

import java.util.ArrayList;

/**
 * Answers the page's callback named callbackId with the uris of the saved images under dataKey.
 */
public final class ImageResultTask implements Runnable {
    public final ImageBridge imageBridge;
    public final String callbackId;
    public final ArrayList uris;
    public final String dataKey;
    public final String pageUrl;

    public ImageResultTask(ImageBridge imageBridge, String callbackId, ArrayList uris, String dataKey, String pageUrl) {
        this.imageBridge = imageBridge;
        this.callbackId = callbackId;
        this.uris = uris;
        this.dataKey = dataKey;
        this.pageUrl = pageUrl;
    }

    @Override
    public void run() {
        JsonArray saved = new JsonArray();
        // uris is a raw list and each entry is cast to Uri, so any other entry throws here.
        for (Object uri : uris) {
            saved.add(((Uri) uri).toString());
        }
        JsonObject result = new JsonObject();
        result.addProperty("pageUrl", pageUrl);
        result.add(dataKey, saved);
        // callbackId is inserted as a property name of window, so it picks which page function
        // runs; the result object goes in as its JSON text.
        imageBridge.activity.webView.evaluateJavascript("javascript:window['" + callbackId + "'](" + result + ")", new ScriptResultCallback(0));
    }
}
