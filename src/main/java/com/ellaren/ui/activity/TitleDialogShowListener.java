package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Once the camera title dialog shows, its Save button is given TitleSaveClickListener, so an empty
 * title keeps the dialog open.
 */
class TitleDialogShowListener implements DialogInterface.OnShowListener {

    final EasycamSettingsActivity activity;
    final EditText input;
    final AlertDialog dialog;

    TitleDialogShowListener(EasycamSettingsActivity activity, EditText input, AlertDialog dialog) {
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new TitleSaveClickListener(this));
    }
}
