/*
 * Runs small UI actions on the main thread, choosing the action by type and casting target to the
 * matching class.
 */
package com.melnovio.client;

import android.view.View;

public final class UiRunnable implements Runnable {

    public final int type;
    /**
     * Its class must match type, or the cast in run throws ClassCastException.
     */
    public final Object target;

    public UiRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        Object obj = this.target;
        switch (this.type) {
            case 2: {
                ((WebErrorRedirectClient) obj).activity.finish();
                break;
            }

            // Marks the clipboard check as done on the owner, runs the clipboard check, then
            // continues the owner's flow.
            case 1:
                UpdateDialogHolder dialogHolder = (UpdateDialogHolder) obj;
                dialogHolder.owner.clipboardTi = true;
                AttributionManager.getInstance().checkClipboard();
                dialogHolder.owner.proceed();
                break;

            // Any other type, including the 3 posted by ApkDownloader, treats target as an
            // ApkDownloader and shows its progress.
            default:
                ApkDownloader apk = (ApkDownloader) obj;
                DownloadProgressDialog view = apk.progressView;
                int progress = apk.progress;
                view.progressBar.setProgress(progress);
                view.progressBar.setVisibility(View.VISIBLE);
                view.percentText.setVisibility(View.VISIBLE);
                view.percentText.setText(String.valueOf(progress) + "%");
        }
    }
}
