/*
 * Tracks one system DownloadManager download of an APK and, once it succeeds, launches the package
 * installer for the downloaded file. The owner polls checkDownloadStatus, which reads the
 * download's row and updates the shared progress, finished and downloading fields. Progress
 * changes reach the dialog through updateProgressView, which posts a UiRunnable to the main
 * handler. On failure or any exception, openFallbackUrl opens fallbackUrl in a viewer instead. On
 * Android N and later, installApk converts the file path into a content URI, because a file URI
 * cannot be handed to the installer there.
 */
package com.melnovio.client;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;


import fileprovider.PathStrategy;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public final class ApkDownloader {
    public DownloadManager downloadManager;
    public DownloadProgressDialog progressView;
    /**
     * Starts at -1; checkDownloadStatus filters its query by this id, so it must hold the enqueued
     * download's id before polling.
     */
    public long downloadId = -1;
    /**
     * Starts at 5, the same floor checkDownloadStatus applies, so the bar never shows less than
     * 5%.
     */
    public int progress = 5;
    public boolean finished = false;
    public boolean downloading = true;
    public androidx.appcompat.app.AlertDialog dialog;
    public String fallbackUrl; // 降级跳转地址

    /**
     * Accepts either a file URI string or a plain path; Uri.parse followed by getPath yields the
     * filesystem path in both cases.
     */
    public static void installApk(Context context, String apkUriStr) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        Uri apkUri = Uri.parse(apkUriStr);
        File apkFile = new File(apkUri.getPath());
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            String canonicalPath;
            // Resolves the roots declared for the authority "<package>.fileprovider"; installation
            // on N+ depends on that provider being configured.
            PathStrategy strategy = PathStrategy.forAuthority(context, context.getPackageName() + ".fileprovider");
            try {
                canonicalPath = apkFile.getCanonicalPath();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + apkFile);
            }
            // Pick the longest configured root that contains the file
            Map.Entry<String, File> match = null;
            for (Map.Entry<String, File> next : strategy.roots.entrySet()) {
                String rootPath = next.getValue().getPath();
                // With roots "/data/files" and "/data/files/apk", the file "/data/files/apk/a.apk"
                // matches both, and the longer "/data/files/apk" wins.
                if (canonicalPath.startsWith(rootPath) && (match == null || rootPath.length() > match.getValue().getPath().length())) {
                    match = next;
                }
            }

            if (match != null) {
                String rootPath2 = match.getValue().getPath();
                // Removes the root and its separator, so root "/data/files" with
                // "/data/files/apk/a.apk" leaves "apk/a.apk".
                String substring = rootPath2.endsWith("/") ? canonicalPath.substring(rootPath2.length()) : canonicalPath.substring(rootPath2.length() + 1);
                apkUri = new Uri.Builder().scheme("content").authority(strategy.authority).encodedPath(Uri.encode(match.getKey()) + '/' + Uri.encode(substring, "/")).build();
            } else {
                // Reached when no root contains the file; inside checkDownloadStatus this
                // exception is caught and leads to openFallbackUrl.
                throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPath);
            }
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        
        context.startActivity(installIntent);
    }

    /**
     * Reads the row for downloadId and acts only on the first row; an empty cursor changes
     * nothing.
     */
    public final void checkDownloadStatus(Context context) {
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(this.downloadId);
            Cursor cursor = this.downloadManager.query(query);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String downloadPath = null;
                        // N and later read the local URI column, earlier versions read the
                        // filename column; installApk accepts either form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            int uriColumn = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                            downloadPath = cursor.getString(uriColumn);
                        } else {
                            int filenameColumn = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                            downloadPath = cursor.getString(filenameColumn);
                        }
                        int statusColumn = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(statusColumn);

                        if (status == DownloadManager.STATUS_RUNNING) {
                            android.util.Log.d("fxHou", "正在下载");
                            int totalBytes = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                            long totalSize = cursor.getLong(totalBytes);
                            // The total size can be unknown (not positive) early in a download;
                            // progress is then left unchanged.
                            if (totalSize > 0) {
                                int downloadedBytes = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                                long downloaded = cursor.getLong(downloadedBytes);
                                // For example, 3,000,000 of 12,000,000 bytes gives 25; a result of
                                // 2 is raised to 5 on the next line.
                                int progress = (int)(downloaded * 100 / totalSize);
                                this.progress = Math.max(progress, 5);
                                updateProgressView();
                            }
                            this.downloading = true;
                        } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            updateProgressView();
                            // The next lines set progress to 100, so repeated polls after success
                            // do not launch the installer again.
                            if (this.progress != 100) {
                                installApk(context, downloadPath);
                            }
                            this.finished = true;
                            this.downloading = false;
                            this.progress = 100;
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            android.util.Log.d("fxHou", "下载失败");
                            this.finished = true;
                            this.downloading = false;
                            openFallbackUrl(context);
                        } else if (status == DownloadManager.STATUS_PAUSED) {
                            android.util.Log.d("fxHou", "下载暂停");
                        } else if (status == DownloadManager.STATUS_PENDING) {
                            android.util.Log.d("fxHou", "下载延迟");
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            openFallbackUrl(context);
        }
    }

    public final void openFallbackUrl(Context context) {
        // Does nothing when fallbackUrl is null or empty.
        if (!TextUtils.isEmpty(this.fallbackUrl)) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(this.fallbackUrl));
            context.startActivity(webIntent);
        }
    }

    public final void updateProgressView() {
        if (this.progressView != null && this.progressView.isShowing()) {
            // Type 3 reaches UiRunnable's default branch, which copies progress into the bar and
            // percent text on the main thread.
            CCAppClient.mainHandler.post(new UiRunnable(3, this));
        }
    }
}
