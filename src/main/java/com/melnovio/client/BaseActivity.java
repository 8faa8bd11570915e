/*
 * Base activity that turns permission results for request code 65535 into one onPermissionResult
 * callback per permission. It also routes key events through AppHelper, which can call back into
 * the inherited dispatch through superDispatchKeyEvent.
 */
package com.melnovio.client;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 65535) {
            // An empty result array produces a single denied callback with the name
            // "Unknown_result".
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    // Results that are neither granted nor denied get no callback.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        onPermissionResult(permissions[i], true);
                    }
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        onPermissionResult(permissions[i], false);
                    }
                }
            } else {
                onPermissionResult("Unknown_result", false);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Passes itself as both the activity and the component, so AppHelper can use
        // superDispatchKeyEvent below.
        return AppHelper.dispatchKeyEventCompat(this, getWindow().getDecorView(), this, event);
    }

    @Override
    public boolean superDispatchKeyEvent(KeyEvent event) {
        return super.superDispatchKeyEvent(event);
    }

    /**
     * No-op hook that subclasses override; it runs once for each permission.
     */
    public void onPermissionResult(String permission, boolean result) {

    }
}
