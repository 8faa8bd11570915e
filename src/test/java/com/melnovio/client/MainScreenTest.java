/*
 * Tests the main activity's domain check: the serverCfg meta-data lists candidate domains, and the
 * activity is expected to probe them in order and load the first one that answers, or show the
 * load error when none does. The static helpers setMeta and waitFor are also used by the other
 * test classes in this package.
 */
package com.melnovio.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    MockWebServer good = new MockWebServer();
    MockWebServer bad = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        good.start();
        bad.start();
    }

    @After
    public void tearDown() throws Exception {
        good.shutdown();
        bad.shutdown();
    }

    static void setMeta(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes into the shadow package manager's application meta-data, so code that reads
        // meta-data after this call sees the new value; metaData must already be non-null or this
        // throws.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /**
     * Polls at most 200 times with 25 ms sleeps, about five seconds, and runs pending main-looper
     * tasks each round so that callbacks posted by background work can run. On timeout it returns
     * quietly and leaves the caller's assertion to fail.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void domainCheckLoadsFirstGoodDomain() throws Exception {
        bad.enqueue(new MockResponse().setResponseCode(500));
        good.enqueue(new MockResponse().setBody("ok"));
        // The trailing slash is removed because the loaded URL is expected to be the bare origin.
        String goodUrl = good.url("/").toString().replaceAll("/$", "");
        // The bad server (500) comes first, then an unparsable entry, then good, so loading good
        // shows that both earlier entries were skipped.
        setMeta("serverCfg", "[\"" + bad.url("/").toString().replaceAll("/$", "") + "\",\"not a url\",\"" + goodUrl + "\"]");
        ActivityController<CCMainActivity> controller = Robolectric.buildActivity(CCMainActivity.class).setup();
        CCMainActivity activity = controller.get();
        waitFor(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);
        assertEquals(goodUrl, shadowOf(activity.webView).getLastLoadedUrl());
        var request = good.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/bewcdn.txt", request.getPath());
        assertEquals("12", request.getHeader("bind_site_code"));
        assertTrue(request.getHeader("User-Agent").startsWith("speed/"));
    }

    @Test
    public void allDomainsFailingShowsError() throws Exception {
        bad.enqueue(new MockResponse().setResponseCode(404));
        setMeta("serverCfg", "[\"" + bad.url("/").toString().replaceAll("/$", "") + "\"]");
        CCMainActivity activity = Robolectric.buildActivity(CCMainActivity.class).setup().get();
        // No domain answers with success, so the loading view must end up showing load_error and
        // stay visible, and the web view must load nothing.
        waitFor(() -> activity.loadingView.getText().toString().equals(activity.getString(com.tvjcg.d3377.kgzyp.R.string.load_error)));
        assertEquals(activity.getString(com.tvjcg.d3377.kgzyp.R.string.load_error), activity.loadingView.getText().toString());
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
    }
}
