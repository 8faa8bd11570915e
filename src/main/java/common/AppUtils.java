/*
 * Small static helpers for reading bundled JSON assets and checking urls.
 */
package common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;

public abstract class AppUtils {
    /** The text of asset {@code name}.json. */
    public static String readAssetJson(Context context, String name) throws IOException {
        // .json is appended, e.g. config opens config.json; a missing asset throws IOException.
        try (InputStream in = context.getAssets().open(name + ".json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            // The bytes are gathered first and decoded once, so a character split across two reads
            // stays whole.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** True for an http(s) url. */
    public static boolean isHttpUrl(String url) {
        // okhttp parses only http and https, so other schemes and malformed urls give false.
        return url != null && HttpUrl.parse(url) != null;
    }
}
