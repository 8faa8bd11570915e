/*
 * Handles the outcome of an OkHttp point-log request, and also implements StreamDecoder by reading
 * a stream into one string with the charset field. On every outcome it first clears
 * AppHelper.sending and reports the request's x-request-id header to AppHelper.reportPointError. A
 * failed call or non-success status then flushes pending logs, while a success resets the stored
 * v2 log counter and launch time.
 */
package com.melnovio.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import common.PrefsStore;
import logging.AppLogger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import streams.StreamDecoder;

public final class PointerV2Callback implements Callback, StreamDecoder {
    public String charset;

    public PointerV2Callback(int i) {
        // Only the value 1 sets UTF-8 here. The no-arg constructor also uses UTF-8, and the String
        // form takes any charset name.
        if (i != 1) {
        } else {
            this.charset = "UTF-8";
        }
    }

    @Override // streams.StreamDecoder
    public String readText(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, this.charset));
            // Line terminators are dropped, so "a\nb" reads as "ab".
            for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
                sb.append(readLine);
            }
        } catch (Throwable th) {
            // The reader is closed on both paths, and the original error is rethrown after
            // closing.
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            throw th;
        }
        bufferedReader.close();
        return sb.toString();
    }

    @Override // okhttp3.Callback
    public void onFailure(Call call, IOException iOException) {
        AppLogger.log("PointerDomainV2Request", "onFailure API = " + this.charset + "  " + iOException.getMessage());
        AppHelper.sending = false;
        AppHelper.flushPendingLog();
        AppHelper.reportPointError(call.request().header("x-request-id"), iOException.getMessage());
    }

    @Override // okhttp3.Callback
    public void onResponse(Call call, Response response) {
        boolean isSuccessful = response.isSuccessful();
        AppHelper.sending = false;
        // A status code is reported even for successful responses, such as "200".
        AppHelper.reportPointError(response.request().header("x-request-id"), "" + response.code());
        AppLogger.log("PointerDomainV2Request", "onResponse API: " + isSuccessful);
        if (isSuccessful) {
            PrefsStore.prefs().edit().putInt("pointerV2Logs2", 0).apply();
            PrefsStore.prefs().edit().putString("point_v2_launch_time", "").apply();
            return;
        }
        AppLogger.log("PointerDomainV2Request", "onResponse API failure:" + this.charset);
        AppHelper.flushPendingLog();
    }

    public PointerV2Callback() {
        this.charset = "UTF-8";
    }

    public PointerV2Callback(String str) {
        this.charset = str;
    }
}
