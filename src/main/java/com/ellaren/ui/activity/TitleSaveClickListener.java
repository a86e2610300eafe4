/*
 * Checks that the title field is not empty when a title dialog's save button is pressed, then
 * routes the title by which constructor built the listener. The camera path writes the title to
 * the activity's device and renames row 1, keeping it local until saveSettings; the rename path
 * sends the title and the current video's id to DownloadTitlePresenter.
 */
package com.ellaren.ui.activity;

import android.view.View;

import app.camera.tasks.DownloadTitlePresenter;

import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

/**
 * Save button of a title dialog: the camera title dialog (EasycamSettingsActivity) or the
 * recording rename dialog (WatchMyVideos).
 */
class TitleSaveClickListener implements View.OnClickListener {

    /**
     * Exactly one of the two fields is non-null, chosen by the constructor; onClick branches on
     * dialogListener.
     */
    final TitleDialogShowListener listener;
    final WatchMyVideos.RenameDialogListener dialogListener;

    TitleSaveClickListener(final TitleDialogShowListener listener) {
        this.listener = listener;
        this.dialogListener = null;
    }

    TitleSaveClickListener(WatchMyVideos.RenameDialogListener dialogListener) {
        this.listener = null;
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        if (dialogListener != null) {
            onRenameClick(v);
            return;
        }
        // An empty field gets an error and focus, and the dialog stays open.
        if (WhiteLabelUtils.isEmptyText(listener.input)) {
            listener.input.setError(listener.activity.getResources().getString(R.string.empty_edittext));
            listener.input.requestFocus();
        } else {
            listener.activity.device.setTitle(listener.input.getText().toString());
            // Row 1 is the title row created for owners in setupSettingsList.
            listener.activity.settingsAdapter.setItemName(1, listener.activity.device.getTitle());
            listener.dialog.dismiss();
        }
    }

    private void onRenameClick(View view) {
        if (WhiteLabelUtils.isEmptyText(this.dialogListener.titleInput)) {
            this.dialogListener.titleInput.setError(this.dialogListener.activity.getResources().getString(R.string.empty_edittext));
            this.dialogListener.titleInput.requestFocus();
        } else {
            // This path does not dismiss the dialog here; the outcome goes to RenameCallback.
            String title = this.dialogListener.titleInput.getText().toString();
            (new DownloadTitlePresenter(this.dialogListener.activity, new RenameCallback(this, title))).updateDownloadTitle(WatchMyVideos.getVideo(this.dialogListener.activity).getId(), title);
        }

    }
}
