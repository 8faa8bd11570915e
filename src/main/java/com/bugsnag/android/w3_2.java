package com.bugsnag.android;

import android.app.Activity;
import android.content.Context;

import com.melnovio.client.CCAppClient;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.HttpUrl;

public abstract class w3_2 {
    /** The current (last resumed) activity, or null. */
    public static Activity C() {
        return CCAppClient.currentActivity();
    }

    /** The text of asset {@code name}.json. */
    public static String M(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name + ".json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** True for an http(s) url. */
    public static boolean n(String url) {
        return url != null && HttpUrl.parse(url) != null;
    }

    /** Closes the stream; a close failure is added to the given throwable. */
    public static void o(Closeable closeable, Throwable th) throws IOException {
        if (th == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            th.addSuppressed(closeFailure);
        }
    }
}
