/*
 * Robolectric tests of the device id, settings read from manifest meta-data and preferences, the
 * long-press logging switch and the point-log upload. Each test starts two local MockWebServers
 * and puts both URLs, a first then b, into the pointLogCfg meta-data, so the upload has an ordered
 * list of targets. serverCfg is set to an empty list, so the activity has no domains to probe.
 * Static state is reset around every test so that one test's queue, flags or site code do not
 * carry into the next: LogQueue, AppHelper.sending, AppConfigs.siteCode and
 * AppLogger.temporarilyOpen.
 */
package com.melnovio.client;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import analytics.AnalyticsTracker;
import app.identity.DeviceInfo;
import common.PrefsStore;
import logging.AppLogger;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import storage.LogQueue;

@RunWith(RobolectricTestRunner.class)
public class IdentitySettingsTest {
    /**
     * a is the first point-log URL and b the second; the failure test relies on that order.
     */
    MockWebServer a = new MockWebServer();
    MockWebServer b = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        a.start();
        b.start();
        // Queued entries and the sending flag are cleared so nothing left from an earlier test is
        // counted or in flight here.
        LogQueue.getInstance().queue.clear();
        AppHelper.sending = false;
        MainScreenTest.setMeta("serverCfg", "[]");
        // Both URLs go in as one JSON array of strings, in the order a, b.
        MainScreenTest.setMeta("pointLogCfg", "[\"" + a.url("/log") + "\",\"" + b.url("/log") + "\"]");
    }

    @After
    public void tearDown() throws Exception {
        a.shutdown();
        b.shutdown();
        // Tests set siteCode to empty before reading it afresh, so empty is the state left for the
        // next test.
        AppConfigs.siteCode = "";
        AppLogger.temporarilyOpen = false;
    }

    SharedPreferences prefs() {
        return PrefsStore.prefs();
    }

    @Test
    public void uniqueIdKeepsValidReplacesMalformedAndAdjustIdFallsBack() {
        // Mixed-case hex still counts as valid, and the stored value must come back unchanged.
        String valid = "123e4567-E89B-12d3-a456-426614174000";
        PrefsStore.putString("UniqueId", valid);
        // Clearing the in-memory id makes getUniqueId read preferences again instead of returning
        // the value from the last call.
        DeviceInfo.uniqueId = null;
        assertEquals(valid, DeviceInfo.getUniqueId());
        // A malformed stored id must be replaced by a new valid UUID, and that new id must also be
        // written back under UniqueId.
        PrefsStore.putString("UniqueId", "not-a-uuid");
        DeviceInfo.uniqueId = null;
        String id = DeviceInfo.getUniqueId();
        assertTrue(DeviceInfo.isValidUuid(id));
        assertEquals(id, prefs().getString("UniqueId", ""));
        // With the cached value cleared, getAdjustId is expected to fall back to the value saved
        // under adjustId.
        DeviceInfo.adjustId = null;
        PrefsStore.putString("adjustId", "adj-1");
        assertEquals("adj-1", DeviceInfo.getAdjustId());
    }

    @Test
    public void settingsFromMetaDataAndPreferences() {
        MainScreenTest.setMeta("serverCfg", "[\"http://x\",\"http://y\"]");
        assertArrayEquals(new String[] {"http://x", "http://y"}, AppConfigs.getServerConfig());
        // Malformed JSON must give an empty array rather than throw.
        MainScreenTest.setMeta("serverCfg", "{not json");
        assertEquals(0, AppConfigs.getServerConfig().length);
        // Clearing the static value makes getSiteCode derive it again from meta-data.
        AppConfigs.siteCode = "";
        MainScreenTest.setMeta("siteCode", "s1s2");
        assertEquals("12", AppConfigs.getSiteCode());
        // A value saved in preferences under siteCode wins over the meta-data value.
        PrefsStore.putString("siteCode", "77");
        assertEquals("77", AppConfigs.getSiteCode());
        // Split on "#@#", this string gives a, empty, b, empty; the empty items are expected to be
        // dropped, leaving [a, b].
        PrefsStore.putString("list", "a#@##@#b#@#");
        assertEquals(Arrays.asList("a", "b"), StringListStore.getStringList("list"));
    }

    @Test
    public void longPressOnLoadingViewOpensLogging() {
        AppLogger.temporarilyOpen = false;
        CCMainActivity activity = Robolectric.buildActivity(CCMainActivity.class).setup().get();
        // A long press must set the logging flag both in memory and in preferences under
        // temporarily_open.
        activity.loadingView.performLongClick();
        assertTrue(AppLogger.temporarilyOpen);
        assertTrue(prefs().getBoolean("temporarily_open", false));
    }

    @Test
    public void pointLogSuccessResetsCount() throws Exception {
        a.enqueue(new MockResponse().setResponseCode(200));
        // A stored count of 2 plus the one track call below gives the "counts":3 that the posted
        // body must carry.
        prefs().edit().putInt("pointerV2Logs2", 2).apply();
        AnalyticsTracker.instance.track("EVENT");
        assertNotEquals("", prefs().getString("point_v2_launch_time", ""));
        // Building the activity starts the upload; an empty launch time marks a finished send, so
        // the test waits for that.
        Robolectric.buildActivity(CCMainActivity.class).setup();
        MainScreenTest.waitFor(() -> prefs().getString("point_v2_launch_time", "").isEmpty());
        // The request reached a, the first URL in pointLogCfg, and carries an x-request-id header.
        RecordedRequest request = a.takeRequest(1, TimeUnit.SECONDS);
        assertNotNull(request.getHeader("x-request-id"));
        assertTrue(request.getBody().readUtf8().contains("\"counts\":3"));
        assertEquals(0, prefs().getInt("pointerV2Logs2", -1));
        assertEquals("", prefs().getString("point_v2_launch_time", null));
        // count 0: nothing is posted
        AppHelper.sendPointLog(b.url("/log").toString());
        assertEquals(0, b.getRequestCount());
    }

    @Test
    public void pointLogFailureTriesNextUrl() throws Exception {
        a.enqueue(new MockResponse().setResponseCode(500));
        b.enqueue(new MockResponse().setResponseCode(200));
        // Count 3 and a non-empty launch time are stored directly, so no track call is needed
        // before the activity sends.
        prefs().edit().putInt("pointerV2Logs2", 3).putString("point_v2_launch_time", "1").apply();
        Robolectric.buildActivity(CCMainActivity.class).setup();
        // The 500 from a makes the sender move on to b; the five-second wait on b leaves time for
        // that second attempt.
        RecordedRequest request = b.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(1, a.getRequestCount());
        assertTrue(request.getBody().readUtf8().contains("\"counts\":3"));
        // Only after b answers 200 are the launch time and the count cleared.
        MainScreenTest.waitFor(() -> prefs().getString("point_v2_launch_time", "").isEmpty());
        assertEquals(0, prefs().getInt("pointerV2Logs2", -1));
    }
}
