/*
 * Runs on the UI thread after a logout result: it hides the loading dialog, shows the
 * session-expired toast and opens the auth screen with the bundle kept by its LoginCallback.
 */
package com.ellaren.ui.activity;

import android.widget.Toast;

import com.ellaren.global.R;

class SessionExpiredTask implements Runnable {

    final LoginCallback loginCallback;

    SessionExpiredTask(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void run() {
        loginCallback.activity.dismissLoadingDialog();
        Toast.makeText(loginCallback.activity, R.string.session_expired, Toast.LENGTH_LONG).show();
        BaseActivity2.openAuth(loginCallback.activity, loginCallback.bundle);
    }

}
