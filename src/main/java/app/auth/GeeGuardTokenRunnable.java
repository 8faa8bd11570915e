/*
 * Runs one deferred bridge request; kind picks the job, and the answer goes back to the page
 * through BridgeResponder with the request's type and uuid.
 */
package app.auth;

import com.geetest.core.GeeGuard;
import com.google.gson.JsonObject;

public final class GeeGuardTokenRunnable implements Runnable {
    public final String appId;
    public final String type;
    public final String uuid;
    public final int kind;

    public GeeGuardTokenRunnable(String appId, String type, String uuid, int kind) {
        this.appId = appId;
        this.type = type;
        this.uuid = uuid;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 11 does anything; any other kind returns without answering the page.
        switch (kind) {
            case 11: {
                // GEE_GUARD: the token for the appId
                JsonObject data = new JsonObject();
                data.addProperty("token", GeeGuard.getToken(appId));
                // The token is sent with code 1 under data.token.
                BridgeResponder.send(1, data, type, uuid);
                return;
            }
            default:
        }
    }
}
