/*
 * Copies the clipboard's first item as text into the preference cacheClipboardFbInfo, where it
 * stays for later reads.
 */
package com.melnovio.client;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import common.PrefsStore;

/**
 * Keeps the clipboard text found at start (preference cacheClipboardFbInfo) for the page.
 */
public final class AttributionManager {
    private static final AttributionManager instance = new AttributionManager();

    public static AttributionManager getInstance() {
        return instance;
    }

    public void checkClipboard() {
        ClipboardManager clipboard = (ClipboardManager) CCAppClient.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // An empty clipboard leaves the stored value as it was.
        if (clip != null && clip.getItemCount() > 0) {
            CharSequence text = clip.getItemAt(0).coerceToText(CCAppClient.appContext);
            // Text that comes back null is stored as an empty string.
            PrefsStore.putString("cacheClipboardFbInfo", text == null ? "" : text.toString());
        }
    }
}
