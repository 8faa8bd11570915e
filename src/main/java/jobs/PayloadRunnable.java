/*
 * Runs a queued job chosen by kind. Only kind 26 acts: it opens the app update download dialog on
 * the main screen, and every other kind does nothing. The params carry a url and an optional
 * fallbackUrl. The activity keeps the url and the downloader, and the dialog's button later starts
 * the download from them.
 */
package jobs;

import com.blankj.utilcode.util.ActivityUtils;
import com.google.gson.JsonObject;
import com.melnovio.client.ApkDownloader;
import com.melnovio.client.CCMainActivity;
import com.melnovio.client.DownloadProgressDialog;

import dialog.ActivityRef;

public final class PayloadRunnable implements Runnable {
    public final int kind;
    public final JsonObject params;
    public final Object target;

    public PayloadRunnable(int kind, JsonObject params, Object target) {
        this.kind = kind;
        this.params = params;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 26: {
                // APP_UPDATE: the update dialog for the params' apk url; its button starts the download
                if (!(ActivityUtils.getTopActivity() instanceof CCMainActivity activity) || params == null || !params.has("url")) {
                    // Returns without showing anything when the top activity is not the main
                    // screen or the params lack a url. The update test sends no url and sees
                    // neither a dialog nor an answer.
                    return;
                }
                ApkDownloader downloader = new ApkDownloader();
                // A missing fallbackUrl leaves the field null.
                downloader.fallbackUrl = params.has("fallbackUrl") ? params.get("fallbackUrl").getAsString() : null;
                downloader.progressView = new DownloadProgressDialog(activity);
                downloader.progressView.listener = new ActivityRef(activity);
                // The url and the downloader stay on the activity, and the tests read both back
                // from there.
                activity.updateUrl = params.get("url").getAsString();
                activity.apkDownloader = downloader;
                downloader.progressView.show();
                return;
            }
            default:
        }
    }
}
