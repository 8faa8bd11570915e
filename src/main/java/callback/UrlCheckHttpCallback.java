/*
 * Adapts okhttp's callback to UrlCheckCallback, reducing each answer to success or failure.
 */
package callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * okhttp callback that hands each answer of a domain check to its UrlCheckCallback.
 */
public final class UrlCheckHttpCallback implements Callback {
    public final UrlCheckCallback target;
    public final int kind;

    public UrlCheckHttpCallback(UrlCheckCallback target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        target.onFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The response is closed as soon as its status is read, since only isSuccessful, a 2xx
        // code, is used.
        try (Response r = response) {
            target.onResponse(r.isSuccessful());
        }
    }
}
