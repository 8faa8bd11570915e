/*
 * Reads values from the application's manifest meta-data and flags kept in PrefsStore, caching the
 * preference values in static fields. Meta-data lookup failures are caught and turned into empty
 * or zero results. Lookups that go through CCAppClient.instance need that object to be set.
 */
package com.melnovio.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;

import java.util.ArrayList;

import common.PrefsStore;
import logging.AppLogger;

public abstract class AppConfigs {
    public static String firstLaunch = "";
    public static String siteCode = "";
    public static String serverConfig = "";
    public static int counter;
    public static final ArrayList pendingLogs = new ArrayList();

    /**
     * Any failure, such as an application with no meta-data bundle, is logged with the requested
     * key and yields an empty string.
     */
    public static String getMetaDataString(Context context, String str) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(str);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.log("MainActivity", str);
            return "";
        }
    }

    public static int getMetaDataInt(Context context, String str) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt(str);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String[] getServerConfig() {
        try {
            // The meta-data value must be a JSON array of strings; text that Gson rejects yields
            // an empty array instead.
            return GsonUtils.getGson().fromJson(getMetaDataString(CCAppClient.instance, "serverCfg"), String[].class);
        } catch (Exception e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    /** The point-log urls of meta-data "pointLogCfg", a JSON array like serverCfg. */
    public static String[] getPointLogConfig() {
        try {
            return GsonUtils.getGson().fromJson(getMetaDataString(CCAppClient.instance, "pointLogCfg"), String[].class);
        } catch (Exception e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    public static String getSiteCode() {
        if (TextUtils.isEmpty(siteCode)) {
            siteCode = PrefsStore.prefs().getString("siteCode", "");
        }
        String str = siteCode;
        if (TextUtils.isEmpty(str)) {
            // This fallback is not stored in siteCode, so it is read again on every call until
            // prefs hold a value. Every "s" is removed, so "s12s3" gives "123".
            str = getMetaDataString(CCAppClient.instance, "siteCode").replace("s", "");
        }
        return str;
    }

    public static boolean isFirstLaunch() {
        try {
            if (TextUtils.isEmpty(firstLaunch)) {
                // Trace on a fresh install: the default "0" is read and "1" is persisted, but the
                // field stays "0", so every call in this process returns true. The next process
                // reads "1" and gets false.
                firstLaunch = PrefsStore.prefs().getString("firstLaunch", "0");
                if ("0".equals(firstLaunch)) {
                    PrefsStore.putString("firstLaunch", "1");
                }
            }
            return "0".equals(firstLaunch);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
