/*
 * Logs each event and counts it as pending in the preferences, along with the time counting began.
 */
package analytics;

import android.text.TextUtils;

import org.json.JSONObject;

import common.PrefsStore;
import logging.AppLogger;

/**
 * The app's one tracker: logs each event and counts it as a pending point log
 * (preference "pointerV2Logs2", first pending time in "point_v2_launch_time").
 */
public final class AnalyticsTracker {
    public static final AnalyticsTracker instance = new AnalyticsTracker();

    public void track(String event) {
        track(event, null);
    }

    /**
     * Synchronized so that two threads cannot read the same count and both write back that count
     * plus one.
     */
    public synchronized void track(String event, JSONObject properties) {
        AppLogger.log("Tracker", event + (properties == null ? "" : " " + properties));
        int pending = PrefsStore.prefs().getInt("pointerV2Logs2", 0);
        String launchTime = PrefsStore.prefs().getString("point_v2_launch_time", "");
        // The time is written only while empty, so it keeps the moment of the first pending event;
        // e.g. count 0 and no time become 1 and now.
        PrefsStore.prefs().edit().putInt("pointerV2Logs2", pending + 1)
                .putString("point_v2_launch_time", TextUtils.isEmpty(launchTime)
                        ? String.valueOf(System.currentTimeMillis()) : launchTime).apply();
    }
}
