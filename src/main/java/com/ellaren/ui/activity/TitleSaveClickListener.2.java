package com.ellaren.ui.activity;

import android.view.View;

import app.camera.tasks.DownloadTitlePresenter;

import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

/**
 * Save button of the rename dialog. An empty title shows an error and keeps the dialog open;
 * otherwise the current video id is sent with the new title, and the dialog closes only on
 * success.
 */
class TitleSaveClickListener implements View.OnClickListener {
    final WatchMyVideos$RenameDialogListener dialogListener;

    TitleSaveClickListener(WatchMyVideos$RenameDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View view) {
        if (WhiteLabelUtils.isEmptyText(this.dialogListener.titleInput)) {
            this.dialogListener.titleInput.setError(this.dialogListener.activity.getResources().getString(R.string.empty_edittext));
            this.dialogListener.titleInput.requestFocus();
        } else {
            String title = this.dialogListener.titleInput.getText().toString();
            (new DownloadTitlePresenter(this.dialogListener.activity, new RenameCallback(this, title))).updateDownloadTitle(WatchMyVideos.getVideo(this.dialogListener.activity).getId(), title);
        }

    }
}
