/*
 * Every read and write goes through the file app_prefs, fetched from CCAppClient.context on each
 * call, so none may run before the application is created.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnovio.client.CCAppClient;

/**
 * The app's one preference file.
 */
public abstract class PrefsStore {
    public static SharedPreferences prefs() {
        return CCAppClient.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background.
        prefs().edit().putString(key, value).apply();
    }
}
