/*
 * Glide decoder that passes a Drawable source through as a Resource. handles accepts every source,
 * and decode ignores the requested size and options and wraps the drawable via
 * SimpleDrawableResource, so a null source gives null.
 */
package app.drawable2;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

public class DrawableDecoder implements ResourceDecoder<Drawable, Drawable>
{
    @Override
    public Resource<Drawable> decode(final Drawable source, final int outWidth, final int outHeight, final Options options) {
        return SimpleDrawableResource.wrap(source);
    }

    @Override
    public boolean handles(final Drawable source, final Options options) {
        return true;
    }
}
