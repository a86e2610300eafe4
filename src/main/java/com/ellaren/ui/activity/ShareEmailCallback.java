/*
 * Receives the reply to an invite-by-email request started from the share dialog and updates the
 * camera-sharing screen to match. Every member reaches the screen through the chain
 * emailClickListener, dialogListener, fabListener, activity. A successful invite does four things
 * on the UI thread: it appends the new user to the screen's shared list, refreshes the list view,
 * closes the dialog and turns the chat switch on. Each failure shows a short toast through one of
 * the Share*Runnable classes.
 */
package com.ellaren.ui.activity;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.SettingItem;

import app.contract.PlayerContract;

class ShareEmailCallback implements PlayerContract.ExtendedPlaybackCallback {

    final ShareEmailClickListener emailClickListener;

    ShareEmailCallback(ShareEmailClickListener shareEmailClickListenerRef) {
        emailClickListener = shareEmailClickListenerRef;
    }

    @Override
    public void onUnauthorized() {
        emailClickListener.dialogListener.fabListener.activity.retryLogin();
    }

    @Override
    public void onInvited(final SettingItem settingItem) {
        // The shared list and the recycler view are touched only inside this UI-thread runnable,
        // because the adapter displays that same ArrayList.
        emailClickListener.dialogListener.fabListener.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Share
                SharedCameraActivity.getSharedUsers(emailClickListener.dialogListener.fabListener.activity).add(settingItem);
                Utils.MyNotifyDataSetChanged(emailClickListener.dialogListener.fabListener.activity, SharedCameraActivity.getRecyclerView(emailClickListener.dialogListener.fabListener.activity));
                emailClickListener.dialogListener.dialog.dismiss();
                // The add above leaves at least one user in the list, so both the clickable and
                // the enabled call receive true here.
                SharedCameraActivity.setChatClickable(emailClickListener.dialogListener.fabListener.activity, SharedCameraActivity.getSharedUsers(emailClickListener.dialogListener.fabListener.activity).size() != 0);
                SharedCameraActivity.setChatEnabled(emailClickListener.dialogListener.fabListener.activity, SharedCameraActivity.getSharedUsers(emailClickListener.dialogListener.fabListener.activity).size() != 0);
            }
        });
    }

    @Override
    public void onNoPermission() {
        emailClickListener.dialogListener.fabListener.activity.runOnUiThread(new ShareNoPermissionRunnable(ShareEmailCallback.this));
    }

    @Override
    public void onError() {
        emailClickListener.dialogListener.fabListener.activity.runOnUiThread(new ShareInternetErrorRunnable(ShareEmailCallback.this));
    }

    @Override
    public void onOtherWhiteLabelEmail() {
        // stopLoading posts swipeRefresh.setRefreshing(false) to the UI thread, so it can be
        // called here before switching threads.
        emailClickListener.dialogListener.fabListener.activity.unlockAfter(1000);
        SharedCameraActivity.stopLoading(emailClickListener.dialogListener.fabListener.activity);

        // Email already used
        emailClickListener.dialogListener.fabListener.activity.runOnUiThread(new ShareEmailUsedOtherRunnable(ShareEmailCallback.this));
    }

    @Override
    public void onAlreadyShared() {
        // Same handling as onOtherWhiteLabelEmail, but with a different message.
        emailClickListener.dialogListener.fabListener.activity.unlockAfter(1000);
        SharedCameraActivity.stopLoading(emailClickListener.dialogListener.fabListener.activity);

        // Email already used
        emailClickListener.dialogListener.fabListener.activity.runOnUiThread(new ShareEmailUsedRunnable(ShareEmailCallback.this));
    }
}
