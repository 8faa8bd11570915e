/*
 * Caches and returns identifiers for this install: the app's version name, an Adjust device id and
 * a UUID-shaped unique id. Each value sits in a public static field, so a getter does its lookup
 * once and later calls reuse the field unless it is still empty. getUniqueId reads a value saved
 * in PrefsStore, falls back to buildDeviceUuid and then to a random UUID, and saves the result so
 * later runs reuse it. Both getAppVersion and the device-based fallback read CCAppClient.context.
 */
package app.identity;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.melnovio.client.CCAppClient;

import common.PrefsStore;

import logging.AppLogger;

import java.util.UUID;
import java.util.regex.Pattern;

public abstract class DeviceInfo {
    public static String adjustId;
    public static String appVersion = "";
    public static String cachedSerial;
    public static String pushId;
    public static String uniqueId;

    /**
     * A failed lookup is only printed and leaves appVersion empty, so the next call tries the
     * package manager again.
     */
    public static String getAppVersion() {
        if (TextUtils.isEmpty(appVersion)) {
            try {
                appVersion = CCAppClient.context.getApplicationContext().getPackageManager().getPackageInfo(CCAppClient.context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appVersion;
    }

    public static String getAdjustId() {
        // Adjust.getAdid() is asked first and its answer is stored in the field; only when it is
        // also empty is the "adjustId" preference used, with "" as the default.
        if (TextUtils.isEmpty(adjustId) && TextUtils.isEmpty(adjustId = Adjust.getAdid())) {
            adjustId = PrefsStore.prefs().getString("adjustId", "");
        }
        String str = adjustId;
        // Guards against a null left in the field, so callers always get a non-null string.
        return str == null ? "" : str;
    }

    public static String getUniqueId() {
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = PrefsStore.prefs().getString("UniqueId", "");
            // A saved value that is not UUID-shaped is treated like a missing one and rebuilt.
            if (TextUtils.isEmpty(uniqueId) || !isValidUuid(uniqueId)) {
                try {
                    uniqueId = buildDeviceUuid(CCAppClient.context);
                    if (TextUtils.isEmpty(uniqueId) || !isValidUuid(uniqueId)) {
                        uniqueId = UUID.randomUUID().toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs even when buildDeviceUuid threw, in which case it saves the old
                // invalid or empty value again; the check below then replaces it.
                PrefsStore.putString("UniqueId", uniqueId);
            }
        }
        // Last check, so an invalid value never comes back from this method. A random UUID differs
        // on every run, which is why it is saved at once.
        if (!isValidUuid(uniqueId)) {
            uniqueId = UUID.randomUUID().toString();
            PrefsStore.putString("UniqueId", uniqueId);
        }
        return uniqueId;
    }

    public static boolean isValidUuid(String str) {
        // The pattern is anchored and accepts only the 8-4-4-4-12 hex form in either letter case,
        // so "" or a value with extra text fails.
        if (Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$").matcher(str).find()) {
            return true;
        }
        return false;
    }

    /**
     * Builds a UUID that is stable for the device: the same build properties and id string always
     * give the same result. Before API 28 it reads Build.SERIAL by reflection; a failure falls
     * back to a fixed string.
     */
    public static String buildDeviceUuid(Context context) {
        String str;
        int i = Build.VERSION.SDK_INT;
        if (i >= 28) {
            try {
                str = Settings.System.getString(context.getContentResolver(), "android_id");
            } catch (Exception e) {
                str = "serialdDWQ";
            }
            AppLogger.log("MainActivity", "API>=28,android.os.Build.SERIAL=" + str);
        } else {
            try {
                str = Build.class.getField("SERIAL").get(null).toString();
                AppLogger.log("MainActivity", "api>=9,android.os.Build.SERIAL=" + str);
            } catch (Exception e2) {
                str = "serial";
                AppLogger.log("MainActivity", "api<9,serial=serial");
            }
        }
        // Short device id made from the lengths of the build properties
        String devIdShort = new StringBuilder().append("35").append(Build.BOARD.length() % 10).append(Build.BRAND.length() % 10).append(Build.CPU_ABI.length() % 10).append(Build.DEVICE.length() % 10).append(Build.DISPLAY.length() % 10).append(Build.HOST.length() % 10).append(Build.ID.length() % 10).append(Build.MANUFACTURER.length() % 10).append(Build.MODEL.length() % 10).append(Build.PRODUCT.length() % 10).append(Build.TAGS.length() % 10).append(Build.TYPE.length() % 10).append(Build.USER.length() % 10).toString();
        AppLogger.log("MainActivity", "szDevIDShort=" + devIdShort);
        AppLogger.log("MainActivity", "serial=" + str);
        // Each int hashCode is widened to a long with its sign kept, so a hash of -1 fills that
        // half with f's while a positive hash leaves its top 32 bits zero.
        String uuid = new UUID(devIdShort.hashCode(), str.hashCode()).toString();
        Log.d("MainActivity", "uuid=" + uuid);
        return uuid;
    }
}
