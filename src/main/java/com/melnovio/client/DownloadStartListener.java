/*
 * Reacts to WebView download requests for two owners, chosen by mode. For CCMainActivity it first
 * makes sure media or storage permission is granted. When permission is missing, it parks the URL
 * in pendingDownloadUrl and requests the permission; otherwise it calls download at once. For
 * CCWebActivity it opens the URL in another app. Only the url argument is used.
 */
package com.melnovio.client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.DownloadListener;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import common.StringResources;

public final class DownloadStartListener implements DownloadListener {
    public final Activity activity;
    public final int mode;

    public DownloadStartListener(Activity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override // android.webkit.DownloadListener
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Activity activity = this.activity;
        switch (this.mode) {
            case 0:
                CCMainActivity mainActivity = (CCMainActivity) activity;
                int sdkInt = Build.VERSION.SDK_INT;
                // On API 21 and below no permission is checked and the download starts directly.
                if (sdkInt > 21) {
                    String hint = StringResources.getInstance().getString("hint_enable_album_permissions");
                    // API 33 and up checks READ_MEDIA_IMAGES. Older versions check write access
                    // but request both read and write storage, so API 30 with write denied asks
                    // for both.
                    if (sdkInt >= 33) {
                        if (ContextCompat.checkSelfPermission(mainActivity, "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED) {
                            CCMainActivity.showPermissionHint(mainActivity, hint, "android.permission.READ_MEDIA_IMAGES");
                            ActivityCompat.requestPermissions(mainActivity,
                                    new String[]{"android.permission.READ_MEDIA_IMAGES"}, 1001);
                            // Resume the download once the permission is granted
                            mainActivity.pendingDownloadUrl = url;
                            return;
                        }
                    } else if (ContextCompat.checkSelfPermission(mainActivity,
                            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        CCMainActivity.showPermissionHint(mainActivity, hint, "android.permission.WRITE_EXTERNAL_STORAGE");
                        ActivityCompat.requestPermissions(mainActivity,
                                new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                                        "android.permission.WRITE_EXTERNAL_STORAGE"}, 1001);
                        // Only one pending URL is kept, so a second download before the user
                        // answers replaces the first.
                        mainActivity.pendingDownloadUrl = url;
                        return;
                    }
                }
                mainActivity.download(url);
                return;
            default:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // NEW_TASK starts the viewer in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((CCWebActivity) activity).startActivity(intent);
                return;
        }
    }
}
