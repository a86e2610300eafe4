/*
 * Shows the not_has_permission message as a short toast on the sharing screen;
 * ShareEmailCallback.onNoPermission posts it with runOnUiThread.
 */
package com.ellaren.ui.activity;

import android.widget.Toast;

import com.ellaren.global.R;

class ShareNoPermissionRunnable implements Runnable {

    final ShareEmailCallback emailCallback;

    ShareNoPermissionRunnable(ShareEmailCallback shareEmailCallbackRef) {
        emailCallback = shareEmailCallbackRef;
    }

    @Override
    public void run() {
        Toast.makeText(emailCallback.emailClickListener.dialogListener.fabListener.activity, R.string.not_has_permission, Toast.LENGTH_SHORT).show();
    }

}
