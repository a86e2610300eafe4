/*
 * Shows the email_used_other_platform message as a short toast on the sharing screen;
 * ShareEmailCallback.onOtherWhiteLabelEmail posts it with runOnUiThread.
 */
package com.ellaren.ui.activity;

import android.widget.Toast;

import com.ellaren.global.R;

class ShareEmailUsedOtherRunnable implements Runnable {

    final ShareEmailCallback emailCallback;

    ShareEmailUsedOtherRunnable(ShareEmailCallback shareEmailCallbackRef) {
        emailCallback = shareEmailCallbackRef;
    }

    @Override
    public void run() {
        Toast.makeText(emailCallback.emailClickListener.dialogListener.fabListener.activity, R.string.email_used_other_platform, Toast.LENGTH_SHORT).show();
    }

}
