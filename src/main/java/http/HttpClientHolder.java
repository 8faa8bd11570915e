/*
 * One OkHttpClient, built when the class loads, is shared by every caller of get.
 */
package http;

import okhttp3.OkHttpClient;

public abstract class HttpClientHolder {
    private static final OkHttpClient client = new OkHttpClient();

    public static OkHttpClient get() {
        return client;
    }
}
