/*
 * Shows the cant_share_internet_error message as a short toast on the sharing screen;
 * ShareEmailCallback.onError posts it with runOnUiThread.
 */
package com.ellaren.ui.activity;

import android.widget.Toast;

import com.ellaren.global.R;

class ShareInternetErrorRunnable implements Runnable {

    final ShareEmailCallback emailCallback;

    ShareInternetErrorRunnable(ShareEmailCallback shareEmailCallbackRef) {
        emailCallback = shareEmailCallbackRef;
    }

    @Override
    public void run() {
        Toast.makeText(emailCallback.emailClickListener.dialogListener.fabListener.activity, R.string.cant_share_internet_error, Toast.LENGTH_SHORT).show();
    }

}
