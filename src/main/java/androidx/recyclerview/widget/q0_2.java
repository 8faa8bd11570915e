package androidx.recyclerview.widget;

import java.io.IOException;

import callback.UrlCheckCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * okhttp callback that hands each answer of a domain check to its UrlCheckCallback.
 */
public final class q0_2 implements Callback {
    public final Object target;
    public final int kind;

    public q0_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ((UrlCheckCallback) target).onFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try (Response r = response) {
            ((UrlCheckCallback) target).onResponse(r.isSuccessful());
        }
    }
}
