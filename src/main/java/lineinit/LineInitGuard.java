/*
 * The flag is volatile, so a value set on one thread is seen by the others.
 */
package lineinit;

/** Set once the one-time LINE init has been started. */
public abstract class LineInitGuard {
    public static volatile boolean initialized;
}
