package com.sensorsdata.analytics.android.autotrack.aop;

import android.util.Log;
import android.view.View;

/**
 * Stand-in for the SensorsData analytics SDK (not served): a click is logged, nothing is sent.
 */
public final class SensorsDataAutoTrackHelper {
    public static void trackViewOnClick(View view) {
        // Only logs here; the real helper tracks the click as an analytics event.
        Log.d("SensorsData", "click " + view.getId());
    }
}
