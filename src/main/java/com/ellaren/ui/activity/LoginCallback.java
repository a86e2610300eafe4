/*
 * Handles the LogoutInteractor that requireLogin starts. A logout result runs SessionExpiredTask
 * on the UI thread, which opens auth with the kept bundle. onFinished clears the pending flag,
 * hides loading and shows an error toast.
 */
package com.ellaren.ui.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.ellaren.domain.interactors.LogoutCallback;
import com.ellaren.global.R;

class LoginCallback implements LogoutCallback {

    final BaseActivity2 activity;
    final Bundle bundle;

    LoginCallback(BaseActivity2 activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void onLogoutResult(boolean successful) {
        activity.runOnUiThread(new SessionExpiredTask(this));
    }

    @Override
    public void onFinished() {
        BaseActivity2.setLoginPending(activity, false);
        activity.dismissLoadingDialog();
        Toast.makeText(activity, R.string.error_title, Toast.LENGTH_LONG).show();
    }

}
