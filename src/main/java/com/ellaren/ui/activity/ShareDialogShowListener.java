package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Takes over the share dialog's positive button once it exists, so a click leaves the dialog open
 * until the invite succeeds.
 */
class ShareDialogShowListener implements DialogInterface.OnShowListener {

    final ShareFabClickListener fabListener;
    final EditText emailText;
    final AlertDialog dialog;

    ShareDialogShowListener(ShareFabClickListener fabListener, EditText emailText, AlertDialog dialog) {
        this.fabListener = fabListener;
        this.emailText = emailText;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ShareEmailClickListener(this));
    }
}
