/*
 * Shows the outcome of a failed rename on the UI thread, as posted by RenameCallback. An
 * unauthorized error sends the activity to retryLogin; otherwise a short toast shows the
 * permission message for a no-permission error, or the message Utils extracts from the error.
 */
package com.ellaren.ui.activity;

import android.widget.Toast;

import com.ellaren.core.view.Utils;
import com.ellaren.global.R;

class OnErrorRunnable implements Runnable {
    final RenameCallback renameCallback;
    final Object error;

    OnErrorRunnable(RenameCallback renameCallback, Object error) {
        this.renameCallback = renameCallback;
        this.error = error;
    }

    @Override
    public void run() {
        if (Utils.isUnauthorized(this.error)) {
            this.renameCallback.titleListener.dialogListener.activity.retryLogin();
        } else {
            Toast toast = Utils.isNotHasPermission(this.error) ? Toast.makeText(this.renameCallback.titleListener.dialogListener.activity, R.string.not_has_permission, Toast.LENGTH_SHORT) : Toast.makeText(this.renameCallback.titleListener.dialogListener.activity, Utils.getMessageString(this.error), Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
