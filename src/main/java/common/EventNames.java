/*
 * Event name constants for tracking; each value equals its field name.
 */
package common;

public abstract class EventNames {
    public static final String CHECK_URL = "CHECK_URL";
    public static final String PAGE_START = "PAGE_START";
    public static final String PAGE_FINISH = "PAGE_FINISH";
    public static final String PAGE_ERROR = "PAGE_ERROR";
    public static final String PAGE_SSL_ERROR = "PAGE_SSL_ERROR";
}
