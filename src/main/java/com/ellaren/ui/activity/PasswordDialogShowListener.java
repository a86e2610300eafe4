package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Once the camera password dialog shows, its Save button is given PasswordSaveClickListener, so a
 * failed check keeps the dialog open.
 */
class PasswordDialogShowListener implements DialogInterface.OnShowListener {

    final EasycamSettingsActivity activity;
    final EditText currentInput;
    final AlertDialog dialog;
    final EditText newInput;
    final EditText confirmInput;

    PasswordDialogShowListener(EasycamSettingsActivity activity, EditText currentInput, AlertDialog dialog, EditText newInput, EditText confirmInput) {
        this.activity = activity;
        this.currentInput = currentInput;
        this.dialog = dialog;
        this.newInput = newInput;
        this.confirmInput = confirmInput;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PasswordSaveClickListener(this));
    }
}
