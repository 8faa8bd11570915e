package core;

import android.content.Context;

import com.melnovio.client.CCAppClient;

public abstract class LogCallback {
    public static Context appContext() {
        return CCAppClient.appContext;
    }
}
