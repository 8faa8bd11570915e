/*
 * For kind 5, saves a data url through BlobConverter and then shows a toast with the saved file
 * name on the main thread; other kinds do nothing.
 */
package tasks;

import android.content.Context;
import android.widget.Toast;

import com.melnovio.client.CCAppClient;
import com.tvjcg.d3377.kgzyp.R;

import common.BlobConverter;
import logging.AppLogger;

public final class Base64Task implements Runnable {
    public final BlobConverter converter;
    public final String dataUrl;
    public final Context context;
    public final int kind;

    public Base64Task(BlobConverter converter, String dataUrl, Context context, int kind) {
        this.converter = converter;
        this.dataUrl = dataUrl;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                try {
                    // save returns the file name. The downloads test expects the toast to read the
                    // download_saved string, then ": ", then that name.
                    String name = converter.save(dataUrl);
                    // The toast is posted to the main handler because run may execute off the main
                    // thread, and a toast needs a looper thread.
                    CCAppClient.mainHandler.post(() -> Toast.makeText(context,
                            context.getString(R.string.download_saved) + ": " + name, Toast.LENGTH_LONG).show());
                } catch (Exception e) {
                    // A failure shows no toast and appears only as a log line, which prints only
                    // while AppLogger is open.
                    AppLogger.log("BlobConverter", "save failed: " + e);
                }
                return;
            default:
        }
    }
}
