/*
 * Collects the answers of a race between domains: each check reports once, the first success stops
 * the race and loads its domain, and when the last answer comes with no winner the error view
 * shows. The shared UrlChecker holds the race state: its lock guards the winner and an atomic
 * counter the answers left.
 */
package callback;

import com.blankj.utilcode.util.ActivityUtils;
import com.melnovio.client.CCAppClient;
import com.melnovio.client.CCMainActivity;

import java.io.IOException;

import app.identity.UrlChecker;
import logging.AppLogger;

/**
 * The answer of one domain of a check: the first good one is loaded, and when every domain
 * failed the error view shows.
 */
public final class UrlCheckCallback {
    public final UrlChecker checker;
    public final String checkUrl;
    public final String domain;
    public final int kind;

    public UrlCheckCallback(UrlChecker checker, String checkUrl, String domain, int kind) {
        this.checker = checker;
        this.checkUrl = checkUrl;
        this.domain = domain;
        this.kind = kind;
    }

    public void onFailure(IOException e) {
        AppLogger.log("UrlDetect", checkUrl + " " + e.getMessage());
        finish(false);
    }

    public void onResponse(boolean successful) {
        AppLogger.log("UrlDetect", checkUrl + " " + successful);
        finish(successful);
    }

    private void finish(boolean successful) {
        boolean load = false;
        // Locking the checker makes the test and clear of running one step, so of two successes at
        // once only one loads.
        synchronized (checker) {
            if (successful && checker.running) {
                checker.running = false;
                checker.pendingUrls.add(domain);
                load = true;
            }
        }
        // Every answer counts down, win or lose; e.g. three domains with two failed and one
        // pending leave 1.
        int left = checker.pendingCount.decrementAndGet();
        // Without CCMainActivity on top, nothing is shown, though the answer was still counted.
        if (!(ActivityUtils.getTopActivity() instanceof CCMainActivity activity)) {
            return;
        }
        if (load) {
            CCAppClient.mainHandler.post(() -> activity.webView.loadUrl(domain));
        } else if (left == 0 && checker.running) {
            CCAppClient.mainHandler.post(() -> CCMainActivity.onPageLoadFinished(activity, false));
        }
    }
}
