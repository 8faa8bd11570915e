package com.adjust.sdk;

/**
 * Stand-in for the Adjust attribution SDK (not served as a plain jar): there is no attribution
 * server, so no device id is ever assigned.
 */
public final class Adjust {
    public static String getAdid() {
        // Always null here; the real Adjust.getAdid returns the device id once attribution has
        // assigned one.
        return null;
    }
}
