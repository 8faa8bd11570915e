/*
 * Receives the page's image save request and hands it to an ImageUploadTask on a new thread, with
 * an empty list to collect the saved uris.
 */
package com.melnovio.client;

import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * The page's image save: {"files":[{"url":dataUrl,"type":mime}],"callbackId","dataKey","pageUrl"}.
 */
public final class ImageBridge {
    public final CCMainActivity activity;

    public ImageBridge(CCMainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void saveImages(String json) {
        // Runs on the bridge thread; text that is not a JSON object throws here.
        JsonObject params = JsonParser.parseString(json).getAsJsonObject();
        new Thread(new ImageUploadTask(this, params, new ArrayList(), optString(params, "callbackId"),
                optString(params, "dataKey"), optString(params, "pageUrl"))).start();
    }

    private static String optString(JsonObject params, String key) {
        // A missing key gives an empty string rather than null.
        return params.has(key) ? params.get(key).getAsString() : "";
    }
}
