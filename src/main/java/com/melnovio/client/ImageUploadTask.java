/*
 * Saves images sent from the page as base64 data URLs to the device gallery. It then reports the
 * resulting content URIs on the UI thread through ImageResultTask, together with the callback id,
 * data key and page URL it was given. The uris list is shared with the caller and grows in place.
 */
package com.melnovio.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;

import bridge.ImageResultTask;

public final class ImageUploadTask implements Runnable {
    public final String callbackId;
    public final String dataKey;
    public final JsonObject json;
    public final ImageBridge owner;
    public final String pageUrl;
    public final ArrayList uris;

    public ImageUploadTask(ImageBridge imageBridge, JsonObject jsonObject, ArrayList arrayList, String callbackId, String dataKey, String pageUrl) {
        this.owner = imageBridge;
        this.json = jsonObject;
        this.uris = arrayList;
        this.callbackId = callbackId;
        this.dataKey = dataKey;
        this.pageUrl = pageUrl;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ImageBridge imageBridge = this.owner;
        try {
            JsonObject jsonObject = this.json;
            // Without a "files" array nothing is saved, but the result task still runs with the
            // list as received.
            if (jsonObject.has("files")) {
                // Each image file arrives as a base64 data URL and is saved to the gallery
                for (JsonElement jsonElement : jsonObject.get("files").getAsJsonArray()) {
                    if (jsonElement.isJsonObject()) {
                        JsonObject file = jsonElement.getAsJsonObject();
                        String dataUrl = file.get("url").getAsString();
                        String type = file.get("type").getAsString();
                        // Non-object entries, and entries whose type does not start with "image",
                        // are skipped silently.
                        if (!TextUtils.isEmpty(type) && type.startsWith("image")) {
                            // Only the second comma-separated segment is decoded; for
                            // "data:image/png;base64,AAAA" that is "AAAA".
                            byte[] bytes = Base64.decode(dataUrl.split(",")[1], Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            CCMainActivity mainActivity = imageBridge.activity;
                            // Each title is "IMG" followed by the current Date text.
                            String insertedUri = MediaStore.Images.Media.insertImage(mainActivity.getContentResolver(), bitmap, "IMG" + Calendar.getInstance().getTime(), null);
                            this.uris.add(Uri.parse(insertedUri));
                        }
                    }
                }
            }
            imageBridge.activity.runOnUiThread(new ImageResultTask(imageBridge, this.callbackId, this.uris, this.dataKey, this.pageUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
