/*
 * Glide listener for showPreview's request. Success clears the stored previewBitmap so the next
 * blur uses the new image, and failure posts PreviewApplyTask onto the view. Both return false, so
 * Glide still applies its own resource or error handling.
 */
package com.alvobex.player;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class PreviewLoadListener implements RequestListener<Drawable> {
    final EllarenPlayer player;
    final Drawable placeholder;

    PreviewLoadListener(EllarenPlayer player, Drawable placeholder) {
        this.player = player;
        this.placeholder = placeholder;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        EllarenPlayer.setPreviewBitmap(this.player, null);
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        this.player.post(new PreviewApplyTask(this));
        return false;
    }
}
