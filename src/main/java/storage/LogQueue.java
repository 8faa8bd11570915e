/*
 * Process-wide singleton whose list is handed out directly, so every caller of getInstance edits
 * the same queue.
 */
package storage;

import java.util.ArrayList;

/**
 * The point-log urls still to try after a failed send.
 */
public final class LogQueue {
    private static final LogQueue instance = new LogQueue();
    public final ArrayList queue = new ArrayList();

    public static LogQueue getInstance() {
        return instance;
    }
}
