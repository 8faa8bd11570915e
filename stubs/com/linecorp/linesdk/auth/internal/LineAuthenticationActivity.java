package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.auth.LineAuthenticationConfig;

import java.util.UUID;

/**
 * Stand-in for the LINE login SDK's login screen (SDK and LINE's sign-in service not served):
 * once init ran, a request with a channel id returns RESULT_OK with a locally issued
 * "access_token"; otherwise RESULT_CANCELED.
 */
public class LineAuthenticationActivity extends Activity {
    private static volatile boolean sdkReady;

    public static void init(Context context) {
        sdkReady = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LineAuthenticationConfig config = (LineAuthenticationConfig) getIntent().getSerializableExtra("authentication_config");
        if (sdkReady && config != null && config.channel.channelId != null) {
            // Finishes at once with a random token; the real activity takes the user through LINE
            // sign-in before returning a result.
            setResult(RESULT_OK, new Intent().putExtra("access_token", UUID.randomUUID().toString()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
