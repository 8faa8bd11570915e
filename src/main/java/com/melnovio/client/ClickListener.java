/*
 * Handles button clicks for two owners, chosen by mode. Mode 0 forwards a DownloadProgressDialog
 * confirm to the main activity. Any other mode closes a CCWebActivity with RESULT_OK and an empty
 * intent. Each click is reported to Sensors auto-tracking after it is handled.
 */
package com.melnovio.client;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import dialog.ActivityRef;

public final class ClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ClickListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object obj = this.target;
        switch (this.mode) {
            case 0:
                ActivityRef activityRef = ((DownloadProgressDialog) obj).listener;
                // With no listener attached, the click is only tracked.
                if (activityRef != null) {
                    ((CCMainActivity) activityRef.activity).onUpdateConfirmed();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            default:
                Intent intent = new Intent();
                CCWebActivity webActivity = (CCWebActivity) obj;
                webActivity.setResult(Activity.RESULT_OK, intent);
                webActivity.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
        }
    }
}
