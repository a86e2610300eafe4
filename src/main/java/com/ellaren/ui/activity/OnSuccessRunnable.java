/*
 * Applies a saved title once RenameCallback reports completion, running on the UI thread. The new
 * title goes to the playing video and the player, then to the first timelapse entry with the same
 * id, since switchToVideo plays a copy rather than the list's own object. The current video is
 * then written back at its index in the adapter list and the list is refreshed. Last, the rename
 * dialog is dismissed, so it stays open until this point.
 */
package com.ellaren.ui.activity;

import com.ellaren.domain.model.Video;

import java.util.Iterator;

class OnSuccessRunnable implements Runnable {
    final RenameCallback renameCallback;

    OnSuccessRunnable(RenameCallback renameCallback) {
        this.renameCallback = renameCallback;
    }

    @Override
    public void run() {
        WatchMyVideos.getVideo(this.renameCallback.titleListener.dialogListener.activity).setTitle(this.renameCallback.newTitle);
        WatchMyVideos.getCameraView(this.renameCallback.titleListener.dialogListener.activity).setCameraTitle(this.renameCallback.newTitle);
        Iterator iterator;
        Video item;
        if (WatchMyVideos.getTimelapseList(this.renameCallback.titleListener.dialogListener.activity) != null) {
            iterator = WatchMyVideos.getTimelapseList(this.renameCallback.titleListener.dialogListener.activity).iterator();

            while(iterator.hasNext()) {
                item = (Video)iterator.next();
                // Matching is by id, not by reference, and the break stops after the first hit.
                if (item.getId() == WatchMyVideos.getVideo(this.renameCallback.titleListener.dialogListener.activity).getId()) {
                    item.setTitle(this.renameCallback.newTitle);
                    break;
                }
            }
        }

        if (WatchMyVideos.getAdapterItems(this.renameCallback.titleListener.dialogListener.activity).contains(WatchMyVideos.getVideo(this.renameCallback.titleListener.dialogListener.activity))) {
            WatchMyVideos.getAdapterItems(this.renameCallback.titleListener.dialogListener.activity).set(WatchMyVideos.getAdapterItems(this.renameCallback.titleListener.dialogListener.activity).indexOf(WatchMyVideos.getVideo(this.renameCallback.titleListener.dialogListener.activity)), WatchMyVideos.getVideo(this.renameCallback.titleListener.dialogListener.activity));
            WatchMyVideos.refreshAdapter(this.renameCallback.titleListener.dialogListener.activity);
        }

        this.renameCallback.titleListener.dialogListener.dialog.dismiss();
    }
}
