/*
 * Keeps the set of objects that threw, so callers can check isDisabled before running one again.
 */
package guard;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import logging.AppLogger;

/**
 * Keeps an object that threw from running again; the throwable is logged.
 */
public abstract class SafeRunner {
    /**
     * Weak keys let a disabled object be collected, and the synchronized wrapper makes the set
     * usable across threads; membership uses equals and hashCode.
     */
    private static final Set<Object> disabled = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public static boolean isDisabled(Object obj) {
        return disabled.contains(obj);
    }

    public static void handle(Object obj, Throwable th) {
        disabled.add(obj);
        AppLogger.log("SafeRunner", obj.getClass().getName() + " disabled: " + th);
    }
}
