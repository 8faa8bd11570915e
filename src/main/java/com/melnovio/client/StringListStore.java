/*
 * Reads a string list stored in PrefsStore as one string joined by "#@#", dropping empty items.
 * "a#@##@#b" gives [a, b], and a missing key gives an empty list.
 */
package com.melnovio.client;

import android.text.TextUtils;

import java.util.ArrayList;

import common.PrefsStore;

public abstract class StringListStore {
    public static int count = 0;
    public static ArrayList cachedItems = new ArrayList();

    public static ArrayList getStringList(String str) {
        ArrayList arrayList = new ArrayList();
        String[] split = PrefsStore.prefs().getString(str, "").split("#@#");
        int length = split.length;
        for (int i = 0; i < length; i++) {
            String item = split[i];
            if (!TextUtils.isEmpty(item)) {
                arrayList.add(item);
            }
        }
        return arrayList;
    }
}
