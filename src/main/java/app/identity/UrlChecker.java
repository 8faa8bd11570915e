/*
 * Checks a list of domains by fetching "<domain>/bewcdn.txt" from each one on the shared HTTP
 * client, without waiting for the replies. pendingCount holds how many entries are still open: it
 * goes up by the list size at the start and down at once for each entry that cannot be parsed. The
 * checker itself is passed to each UrlCheckCallback, together with the probe URL, the domain and
 * the value 5.
 */
package app.identity;

import com.melnovio.client.CCAppClient;
import com.melnovio.client.AppConfigs;

import analytics.AnalyticsTracker;
import common.EventNames;
import callback.UrlCheckCallback;
import callback.UrlCheckHttpCallback;
import http.HttpClientHolder;

import logging.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class UrlChecker {
    public volatile boolean running = true;
    public final AtomicInteger pendingCount = new AtomicInteger();
    public final ArrayList pendingUrls = new ArrayList();

    public final void checkUrls(List list) {
        if (list.size() == 0) {
            return;
        }
        AnalyticsTracker.instance.track(EventNames.CHECK_URL);
        // The whole size is added before any request is queued, so every decrement comes off a
        // total that already counts each entry.
        this.pendingCount.getAndAdd(list.size());
        for (String domain : (List<String>) list) {
            // HttpUrl.parse returns null for anything that is not a full http or https URL, for
            // example a bare host without a scheme; such entries are skipped and logged.
            if (HttpUrl.parse(domain) == null) {
                this.pendingCount.decrementAndGet();
                AppLogger.log("UrlDetect",
                        "\u57df\u540d\u68c0\u6d4b\u7ed3\u679c:ip\u7c7b\u578b\u8df3\u8fc7\u68c0\u6d4b|\u975e\u6cd5url" + domain);
            } else {
                String checkUrl = domain + "/bewcdn.txt";
                UrlCheckCallback callback = new UrlCheckCallback(this, checkUrl, domain, 5);
                // Every "s" is removed from the siteCode meta-data, e.g. "s123" becomes "123", and
                // the result is sent as the bind_site_code header.
                String siteCode = AppConfigs.getMetaDataString(CCAppClient.context, "siteCode").replace("s", "");
                HttpClientHolder.get()
                        .newCall(new Request.Builder().header("User-Agent", "speed/" + DeviceInfo.getAppVersion()).header("bind_site_code", siteCode).url(checkUrl).build()).enqueue(new UrlCheckHttpCallback(callback, 1));
            }
        }
    }
}
