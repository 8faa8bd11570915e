/*
 * Sets app-wide statics at process start so other code can reach a context and the main thread
 * without being handed them; they stay null until onCreate runs. It also restores the logger's
 * temporary-open flag from the preferences.
 */
package com.melnovio.client;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;

import common.PrefsStore;
import logging.AppLogger;

public class CCAppClient extends Application {
    public static CCAppClient instance;
    public static Context context;
    public static Context appContext;
    public static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        appContext = getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        // PrefsStore reads through context, so this must come after context is set.
        AppLogger.temporarilyOpen = PrefsStore.prefs().getBoolean("temporarily_open", false);
        // ActivityUtils tracks the started activities from here on
        Utils.init(this);
    }
}
