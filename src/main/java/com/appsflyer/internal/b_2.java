package com.appsflyer.internal;

import com.geetest.core.GeeGuard;
import com.google.gson.JsonObject;

import app.auth.BridgeResponder;

public final class b_2 implements Runnable {
    public final String appId;
    public final String type;
    public final String uuid;
    public final int kind;

    public b_2(String appId, String type, String uuid, int kind) {
        this.appId = appId;
        this.type = type;
        this.uuid = uuid;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 11: {
                // GEE_GUARD: the token for the appId
                JsonObject data = new JsonObject();
                data.addProperty("token", GeeGuard.getToken(appId));
                BridgeResponder.send(1, data, type, uuid);
                return;
            }
            default:
        }
    }
}
