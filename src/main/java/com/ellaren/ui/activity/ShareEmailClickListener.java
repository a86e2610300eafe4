/*
 * Handles the send action of the share dialog. It checks the typed address, closes the dialog
 * without a request when the address is already in the screen's shared list, and otherwise asks
 * the screen's interactor to invite that address for the current camera. The reply goes to a new
 * ShareEmailCallback.
 */
package com.ellaren.ui.activity;

import android.util.Patterns;
import android.view.View;

import com.ellaren.domain.model.SettingItem;
import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

class ShareEmailClickListener implements View.OnClickListener {

    final ShareDialogShowListener dialogListener;

    ShareEmailClickListener(ShareDialogShowListener listener) {
        dialogListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Validate
        if (WhiteLabelUtils.isEmptyText(dialogListener.emailText)) {
            dialogListener.emailText.setError(dialogListener.fabListener.activity.getResources().getString(R.string.empty_edittext));
            dialogListener.emailText.requestFocus();
            return;
        }

        // matches() tests the whole text against the address pattern, not a substring of it.
        if (!Patterns.EMAIL_ADDRESS.matcher(dialogListener.emailText.getText().toString())
                .matches()) {
            dialogListener.emailText.setError(dialogListener.fabListener.activity.getResources().getString(R.string.email_error));
            dialogListener.emailText.requestFocus();
            return;
        }

        // Check if email was already shared
        String email = dialogListener.emailText.getText().toString();

        // Comparison uses String.equals, so it is exact and case-sensitive: an address already
        // listed just closes the dialog, while one differing only in letter case is sent as a new
        // invite.
        for (SettingItem user : SharedCameraActivity.getSharedUsers(dialogListener.fabListener.activity)) {
            if (user.getValue().equals(email)) {
                dialogListener.dialog.dismiss();
                return;
            }
        }

        // Share
        SharedCameraActivity.getInteractor(dialogListener.fabListener.activity).inviteByEmail(SharedCameraActivity.getCameraId(dialogListener.fabListener.activity), email, new ShareEmailCallback(ShareEmailClickListener.this));
    }
}
