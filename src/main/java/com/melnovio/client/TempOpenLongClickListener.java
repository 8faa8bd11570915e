/*
 * On long press, turns on AppLogger.temporarilyOpen and persists it as "temporarily_open".
 * Returning false leaves the long click unconsumed for other handling.
 */
package com.melnovio.client;

import android.view.View;

import common.PrefsStore;
import logging.AppLogger;

public final class TempOpenLongClickListener implements View.OnLongClickListener {
    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        AppLogger.temporarilyOpen = true;
        PrefsStore.prefs().edit().putBoolean("temporarily_open", true).apply();
        return false;
    }
}
