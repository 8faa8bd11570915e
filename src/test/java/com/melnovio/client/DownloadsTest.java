/*
 * Robolectric tests for downloads started by the page. Plain urls go through DownloadManager once
 * the media permission is granted, and blob urls are read by script into BlobJsBridge. Data urls
 * are saved to Downloads, and images are saved to the gallery through ImageBridge. The app update
 * downloads from its dialog, then installs or opens its fallback page. Each test gets a fresh
 * activity and DownloadManager shadow, because JUnit builds a new test instance for every test.
 */
package com.melnovio.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;

import com.tvjcg.d3377.kgzyp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    static final String MEDIA = "android.permission.READ_MEDIA_IMAGES", H = "http://127.0.0.1:1", F = H + "/f.txt";
    CCMainActivity activity = Robolectric.buildActivity(CCMainActivity.class).setup().get();
    ShadowDownloadManager dm = shadowOf(activity.getSystemService(DownloadManager.class));

    void startDownload(String url) {
        // Calls the WebView's download listener the way the page would, with only a url and a
        // length of zero.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(url, null, null, null, 0);
    }

    void idleFor(int seconds) {
        // Advances the main looper clock and runs everything due by then, so delayed progress
        // checks fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void pageDownloadAsksPermissionThenDownloads() {
        startDownload(F);
        // Without the permission, a hint toast appears, request code 1001 asks for the permission,
        // and the url waits in pendingDownloadUrl.
        assertEquals(activity.getString(R.string.hint_enable_album_permissions), ShadowToast.getTextOfLatestToast());
        var asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, asked.requestCode);
        assertArrayEquals(new String[]{MEDIA}, asked.requestedPermissions);
        assertEquals(F, activity.pendingDownloadUrl);
        shadowOf(activity.getApplication()).grantPermissions(MEDIA);
        // Result 0 is a grant, after which the pending url is downloaded once and cleared.
        activity.onRequestPermissionsResult(1001, new String[]{MEDIA}, new int[]{0});
        assertNull(activity.pendingDownloadUrl);
        assertEquals(1, dm.getRequestCount());
        assertEquals(F, shadowOf(dm.getRequest(0)).getUri().toString());
        // A blob url is not enqueued. Script reads it and hands the data back to
        // getBase64FromBlobData, so the request count stays at 1.
        startDownload("blob:" + F);
        String js = shadowOf(activity.webView).getLastEvaluatedJavascript();
        assertTrue(js.contains("'blob:" + F + "'") && js.contains("getBase64FromBlobData("));
        assertEquals(1, dm.getRequestCount());
    }

    @Test
    public void deniedPermissionKeepsUrlPending() {
        startDownload(F);
        // Result -1 is a denial, so the url stays pending and nothing is enqueued.
        activity.onRequestPermissionsResult(1001, new String[]{MEDIA}, new int[]{-1});
        assertEquals(F, activity.pendingDownloadUrl);
        assertEquals(0, dm.getRequestCount());
    }

    @Test
    public void blobDataIsSavedInDownloads() throws Exception {
        BlobJsBridge bridge = (BlobJsBridge) shadowOf(activity.webView).getJavascriptInterface("BlobJsBridge");
        // Both a plain data url and a base64 data url are passed, yet only one file ends up in
        // Downloads, and it holds hello.
        bridge.getBase64FromBlobData("data:text/plain,hello");
        bridge.getBase64FromBlobData("data:text/plain;base64,aGVsbG8=");
        // Saving is asynchronous, so the test waits for the toast before listing files.
        MainScreenTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, saved.length);
        assertEquals("hello", new String(Files.readAllBytes(saved[0].toPath())));
        assertEquals(activity.getString(R.string.download_saved) + ": " + saved[0].getName(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedImagesAnswerThePage() throws Exception {
        // else platform stream needs --add-opens java.base/java.io
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The stream is registered for the content uri that the test expects the saved image to
        // get.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), gallery);
        ImageBridge bridge = (ImageBridge) shadowOf(activity.webView).getJavascriptInterface("ImageBridge");
        // Of the two files, only the image entry is saved and the text entry is skipped.
        bridge.saveImages("{\"files\":[{\"url\":\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==\",\"type\":\"image/png\"},"
                + "{\"url\":\"x\",\"type\":\"text\"}],\"callbackId\":\"cb\",\"dataKey\":\"images\",\"pageUrl\":\"http://p\"}");
        MainScreenTest.waitFor(() -> String.valueOf(shadowOf(activity.webView).getLastEvaluatedJavascript()).contains("window['cb']"));
        // The page's callback is called by name with pageUrl and the saved content uris under the
        // dataKey, which is images here.
        assertEquals("javascript:window['cb']({\"pageUrl\":\"http://p\",\"images\":[\"content://media/external/images/media/1\"]})",
                shadowOf(activity.webView).getLastEvaluatedJavascript());
        // Bytes in the registered stream show that the image was written to the gallery.
        assertTrue(gallery.size() > 0);
    }

    ShadowDownloadManager.ShadowRequest confirmUpdate() {
        ((app.auth.JsBridgeDispatcher) shadowOf(activity.webView).getJavascriptInterface("SpeedPackageBridge")).postMessage(
                "{\"type\":\"APP_UPDATE\",\"uuid\":\"u\",\"params\":{\"url\":\"http://127.0.0.1:1/a.apk\",\"fallbackUrl\":\"http://127.0.0.1:1/f\"}}");
        // An idle of zero seconds runs the posted job that opens the dialog.
        idleFor(0);
        DownloadProgressDialog dialog = (DownloadProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.confirmButton.getText().toString().equals("OK"));
        int before = dm.getRequestCount();
        // The update button enqueues exactly one request for the apk url, and the request is
        // returned so tests can set its status.
        dialog.findViewById(R.id.bt_update).performClick();
        assertEquals(before + 1, dm.getRequestCount());
        var request = shadowOf(dm.getRequest(before));
        assertEquals(H + "/a.apk", request.getUri().toString());
        return request;
    }

    @Test
    public void downloadedUpdateIsInstalled() {
        shadowOf(activity.getApplication()).grantPermissions(MEDIA);
        startDownload(F); // a finished page download is already there: the update follows its own
        shadowOf(dm.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        var request = confirmUpdate();
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(100);
        request.setBytesSoFar(2);
        // Each one-second idle lets the dialog read the new state of the request.
        idleFor(1);
        // At 2 of 100 bytes the text reads 5% rather than 2%, while 40 of 100 bytes reads 40%.
        assertEquals("5%", activity.apkDownloader.progressView.percentText.getText().toString());
        request.setBytesSoFar(40);
        idleFor(1);
        assertEquals("40%", activity.apkDownloader.progressView.percentText.getText().toString());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        idleFor(1);
        Intent install = shadowOf(activity).getNextStartedActivity();
        // Success starts a VIEW intent for an apk, with the new-task and read-grant flags, on the
        // file provider uri of Download/update.apk.
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
        assertEquals("content://com.tvjcg.d3377.kgzyp.fileprovider/external_files/Download/update.apk", install.getDataString());
    }

    @Test
    public void failedUpdateOpensFallbackUrl() {
        // A failed download opens fallbackUrl with a VIEW intent instead of installing.
        confirmUpdate().setStatus(DownloadManager.STATUS_FAILED);
        idleFor(1);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + H + "/f", browser.getAction() + " " + browser.getDataString());
    }
}
