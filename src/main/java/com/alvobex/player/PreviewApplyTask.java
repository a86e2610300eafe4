/*
 * Runs on the view's UI thread after a preview load fails and puts a fallback image back into the
 * preview. Non-ZOWEE cameras reuse the stored previewBitmap, or blur the current BitmapDrawable
 * and store it, then show it. ZOWEE cameras get the listener's placeholder back.
 */
package com.alvobex.player;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.alvobex.controller.CameraConfig;

class PreviewApplyTask implements Runnable {
    final PreviewLoadListener loadListener;

    PreviewApplyTask(PreviewLoadListener thiz) {
        this.loadListener = thiz;
    }

    @Override
    public void run() {
        // Requires bindCamera to have set cameraInfo.
        if (EllarenPlayer.getCameraInfo(this.loadListener.player).getBrand() != CameraConfig.CameraBrand.ZOWEE) {
            if (EllarenPlayer.getPreviewBitmap(this.loadListener.player) == null) {
                Drawable preview = EllarenPlayer.getPreviewImage(this.loadListener.player).getDrawable();
                if ((preview != null) && (preview instanceof BitmapDrawable)) {
                    EllarenPlayer.setPreviewBitmap(this.loadListener.player, EllarenPlayer.blurBitmap(this.loadListener.player, ((BitmapDrawable) preview).getBitmap()));
                }
            }
            if (EllarenPlayer.getPreviewBitmap(this.loadListener.player) != null) {
                EllarenPlayer.getPreviewImage(this.loadListener.player).setImageBitmap(EllarenPlayer.getPreviewBitmap(this.loadListener.player));
            }
        } else {
            if (this.loadListener.placeholder != null)
                EllarenPlayer.getPreviewImage(this.loadListener.player).setImageDrawable(this.loadListener.placeholder);
        }
    }
}
