/*
 * Receives the rename request's result and, only while the activity is active, posts it to the UI
 * thread as an OnErrorRunnable or OnSuccessRunnable; results that arrive after that are dropped.
 * The activity and dialog are reached through titleListener.dialogListener.
 */
package com.ellaren.ui.activity;

import com.ellaren.domain.interactors.ResultListener;

class RenameCallback implements ResultListener {
    final TitleSaveClickListener titleListener;
    final String newTitle;

    RenameCallback(TitleSaveClickListener titleListener, String newTitle) {
        this.titleListener = titleListener;
        this.newTitle = newTitle;
    }

    @Override
    public void onError(Object object) {
        if (this.titleListener.dialogListener.activity.isActive()) {
            this.titleListener.dialogListener.activity.runOnUiThread(new OnErrorRunnable(this, object));
        }

    }

    @Override
    public void onComplete() {
        if (this.titleListener.dialogListener.activity.isActive()) {
            this.titleListener.dialogListener.activity.runOnUiThread(new OnSuccessRunnable(this));
        }

    }
}
