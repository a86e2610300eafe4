package com.ellaren.ui.activity;

import android.view.View;

import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

class TitleSaveClickListener implements View.OnClickListener {

    final TitleDialogShowListener listener;

    TitleSaveClickListener(final TitleDialogShowListener listener) {
        this.listener = listener;
    }

    /**
     * An empty title keeps the dialog open with an error. Otherwise the title changes only on the
     * device object and row 1, and saveSettings sends it.
     */
    @Override
    public void onClick(View v) {
        if (WhiteLabelUtils.isEmptyText(listener.input)) {
            listener.input.setError(listener.activity.getResources().getString(R.string.empty_edittext));
            listener.input.requestFocus();
        } else {
            listener.activity.device.setTitle(listener.input.getText().toString());
            listener.activity.settingsAdapter.setItemName(1, listener.activity.device.getTitle());
            listener.dialog.dismiss();
        }
    }
}
