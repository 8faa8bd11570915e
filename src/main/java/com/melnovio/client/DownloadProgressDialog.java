/*
 * Shows a progress dialog over CCMainActivity that touches outside do not dismiss, with a
 * percentage bar, a percentage label and a confirm button. The button's click goes through
 * ClickListener mode 0 to the ActivityRef in listener. The view fields are filled in onCreate,
 * which runs on the first show, so they are null before that. The owner must set listener for a
 * confirm to reach the activity.
 */
package com.melnovio.client;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.tvjcg.d3377.kgzyp.R;

import common.StringResources;
import dialog.ActivityRef;

public final class DownloadProgressDialog extends Dialog {
    public AppCompatButton confirmButton;
    public ActivityRef listener;
    public ProgressBar progressBar;
    public TextView percentText;

    public DownloadProgressDialog(CCMainActivity mainActivity) {
        super(mainActivity, R.style.DownLoadDialog);
    }

    @Override // android.app.Dialog
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_dialog);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setCanceledOnTouchOutside(false);
        AppCompatButton appCompatButton = (AppCompatButton) findViewById(R.id.bt_update);
        this.confirmButton = appCompatButton;
        appCompatButton.setText(StringResources.getInstance().getString("ok"));
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.progressBar = progressBar;
        // With a maximum of 100 the bar takes progress directly as a percentage, so
        // setProgress(42) fills 42%.
        progressBar.setMax(100);
        this.percentText = (TextView) findViewById(R.id.tv_pro_percentage);
        this.confirmButton.setOnClickListener(new ClickListener(0, this));
    }

    @Override // android.app.Dialog
    public final void show() {
        // Show without focus so the immersive flags are not reset
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().getDecorView().setSystemUiVisibility(5894);
        // Clearing the flag after the window is shown lets the dialog take input focus again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
