package com.geetest.core;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the GeeGuard device-risk SDK (not served by any registry): register keeps the
 * appId, getToken issues a local token for that appId only (null for an appId never registered).
 */
public final class GeeGuard {
    private static volatile String registeredAppId;

    public static void register(Context context, String appId) {
        registeredAppId = appId;
    }

    public static String getToken(String appId) {
        if (appId == null || !appId.equals(registeredAppId)) {
            return null;
        }
        return appId + "." + UUID.randomUUID();
    }
}
