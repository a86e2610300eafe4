/*
 * Shows the email_used message as a short toast on the sharing screen;
 * ShareEmailCallback.onAlreadyShared posts it with runOnUiThread.
 */
package com.ellaren.ui.activity;

import android.widget.Toast;

import com.ellaren.global.R;

class ShareEmailUsedRunnable implements Runnable {

    final ShareEmailCallback emailCallback;

    ShareEmailUsedRunnable(ShareEmailCallback shareEmailCallbackRef) {
        emailCallback = shareEmailCallbackRef;
    }

    @Override
    public void run() {
        Toast.makeText(emailCallback.emailClickListener.dialogListener.fabListener.activity, R.string.email_used, Toast.LENGTH_SHORT).show();
    }

}
