package com.melnovio.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import common.PrefsStore;
import logging.AppLogger;

public class CCAppClient extends Application implements Application.ActivityLifecycleCallbacks {
    public static CCAppClient instance;
    public static Context context;
    public static Context appContext;
    public static Handler mainHandler;
    /** Started activities, oldest first. */
    public static final ArrayList<Activity> activities = new ArrayList<>();
    private static Activity resumed;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        appContext = getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        AppLogger.temporarilyOpen = PrefsStore.prefs().getBoolean("temporarily_open", false);
        activities.clear();
        resumed = null;
        registerActivityLifecycleCallbacks(this);
    }

    public static Activity currentActivity() {
        return resumed;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (resumed == activity) {
            resumed = null;
        }
    }
}
