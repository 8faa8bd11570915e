/*
 * Builds a JSON report holding the pending count, the stored launch time and the site code. It
 * posts the report to one url through the shared client, and the caller's OkHttp callback receives
 * the outcome.
 */
package reporting;

import com.melnovio.client.AppConfigs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import common.PrefsStore;
import http.HttpClientHolder;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts the pending point-log count to one log url.
 */
public final class LogSender {
    public final String url;
    public final int count;

    public LogSender(String url, int count) {
        this.url = url;
        this.count = count;
    }

    public void send(Callback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("counts", count);
            // An unset launch time is sent as an empty string.
            body.put("point_v2_launch_time", PrefsStore.prefs().getString("point_v2_launch_time", ""));
            body.put("siteCode", AppConfigs.getSiteCode());
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked and send needs no throws
            // clause.
            throw new IllegalStateException(e);
        }
        // Each send carries a fresh random x-request-id, so repeated sends to the same url get
        // distinct ids.
        Request request = new Request.Builder().url(url)
                .header("x-request-id", UUID.randomUUID().toString())
                .post(RequestBody.create(body.toString(), MediaType.get("application/json; charset=utf-8")))
                .build();
        // enqueue returns at once, and OkHttp calls the callback on its own worker thread rather
        // than on the caller's thread.
        HttpClientHolder.get().newCall(request).enqueue(callback);
    }
}
