/*
 * Validates the camera password dialog when its save button is pressed, reading the three inputs,
 * the dialog and the activity through the PasswordDialogShowListener it was built with. Only when
 * every check passes does it change the activity's device object and close the dialog; sending the
 * change happens later, in saveSettings.
 */
package com.ellaren.ui.activity;

import android.view.View;

import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

/**
 * Holds no state of its own besides the dialog listener it reads from.
 */
class PasswordSaveClickListener implements View.OnClickListener {

    final PasswordDialogShowListener listener;

    PasswordSaveClickListener(final PasswordDialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        String currentPass = listener.currentInput.getText().toString(), newPass = listener.newInput.getText().toString(), confirmPass = listener.confirmInput.getText().toString();

        View errorFocus = null;

        // Checks run in this order and stop at the first failure: empty current, empty new, empty
        // confirm, mismatch, wrong current. Example: new "ab" with confirm "ac" flags the confirm
        // field.
        if (WhiteLabelUtils.isEmptyText(listener.currentInput)) {
            listener.currentInput.setError(listener.activity.getResources().getString(R.string.empty_edittext));

            errorFocus = listener.currentInput;
        } else if (WhiteLabelUtils.isEmptyText(listener.newInput)) {
            listener.newInput.setError(listener.activity.getResources().getString(R.string.empty_edittext));
            errorFocus = listener.newInput;
        } else if (WhiteLabelUtils.isEmptyText(listener.confirmInput)) {
            listener.confirmInput.setError(listener.activity.getResources().getString(R.string.empty_edittext));
            errorFocus = listener.confirmInput;
        } else if (!newPass.equals(confirmPass)) {
            listener.confirmInput.setError(listener.activity.getResources().getString(R.string.passwords_do_not_match));
            errorFocus = listener.confirmInput;
        } else if (!currentPass.equals(listener.activity.device.getDevicePassword())) {
            listener.currentInput.setError(listener.activity.getResources().getString(R.string.password_invalid));
            errorFocus = listener.currentInput;
        } else {
            // A new password equal to the current one leaves the stored password
            // unchanged. The dialog closes either way, and the change is held only on the device
            // object.
            if (!currentPass.equals(newPass)) {
                listener.activity.device.setDevicePassword(newPass);
            }
            listener.dialog.dismiss();
            return;
        }

        // Every failing branch sets errorFocus, so it is non-null here.
        errorFocus.requestFocus();
    }
}
