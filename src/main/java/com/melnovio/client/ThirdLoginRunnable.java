/*
 * Runs one of two third-party login steps on CCMainActivity, chosen by mode. Mode 0 passes value
 * as an access token into the page's SpeedPackageThirdLoginCallback with type 3. It calls
 * evaluateJavascript, which WebView requires on the main thread. Any other mode builds a LINE
 * channel config from value and starts LINE's authentication activity with request code 10003, so
 * the result is delivered to the activity under that code.
 */
package com.melnovio.client;

import android.content.Intent;

import com.linecorp.linesdk.auth.LineAuthenticationConfig;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

import java.util.Arrays;
import java.util.concurrent.Executors;

import lineauth.LineScope;
import linechannel.LineChannelConfig;
import lineinit.LineInitGuard;
import lineinit.LineInitRunnable;
import logging.AppLogger;

public final class ThirdLoginRunnable implements Runnable {
    public final int mode;
    public final CCMainActivity activity;
    public final String value;

    public ThirdLoginRunnable(CCMainActivity mainActivity, String value, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CCMainActivity mainActivity = this.activity;
        String str = this.value;
        switch (this.mode) {
            case 0:
                AppLogger.log("MainActivity", str);
                String script = "javascript:window.SpeedPackageThirdLoginCallback({type:3,payload:{access_token:'" + str
                        + "'}})";
                mainActivity.webView.evaluateJavascript(script, new ScriptResultCallback(0));
                return;
            default:
                try {
                    LineAuthenticationParams.Builder paramsBuilder = new LineAuthenticationParams.Builder();
                    paramsBuilder.scopes(Arrays.asList(LineScope.PROFILE, LineScope.OPENID_CONNECT, LineScope.EMAIL));
                    LineAuthenticationParams lineAuthenticationParams = paramsBuilder.build();
                    LineChannelConfig lineChannelConfig = new LineChannelConfig(str);
                    LineAuthenticationConfig lineAuthenticationConfig = new LineAuthenticationConfig(lineChannelConfig);
                    // Initialize the LINE SDK once in the background
                    if (!LineInitGuard.initialized) {
                        // The flag is set before the init task is queued, and the task is not
                        // awaited. So the auth activity may start while initialization still runs,
                        // and later calls never queue it again.
                        LineInitGuard.initialized = true;
                        Executors.newSingleThreadExecutor()
                                .execute(new LineInitRunnable(10, mainActivity.getApplicationContext()));
                    }
                    Intent intent = new Intent(mainActivity, LineAuthenticationActivity.class);
                    intent.putExtra("authentication_config", lineAuthenticationConfig);
                    intent.putExtra("authentication_params", lineAuthenticationParams);
                    mainActivity.startActivityForResult(intent, 10003);
                } catch (Exception e) {
                    // Any failure while building the config or starting the activity is only
                    // logged under LINE_ERROR, and no login result is produced.
                    AppLogger.log("LINE_ERROR", e.getMessage());
                }
                return;
        }
    }
}
