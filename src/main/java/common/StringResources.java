/*
 * Looks up string resources by their name at run time.
 */
package common;

import android.content.Context;

import com.melnovio.client.CCAppClient;

/**
 * String resources looked up by name.
 */
public final class StringResources {
    private static final StringResources instance = new StringResources();

    public static StringResources getInstance() {
        return instance;
    }

    public String getString(String name) {
        Context context = CCAppClient.context;
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier gives 0 for an unknown name, which becomes an empty string instead of an
        // exception.
        return id == 0 ? "" : context.getString(id);
    }
}
