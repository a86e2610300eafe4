/*
 * Concrete DrawableResource created only through wrap, which maps a null drawable to null. recycle
 * does nothing.
 */
package app.drawable2;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;

final class SimpleDrawableResource extends DrawableResource<Drawable>
{
    private SimpleDrawableResource(final Drawable d) {
        super(d);
    }

    static Resource <Drawable> wrap(final Drawable d) {
        return d == null ? null :  new SimpleDrawableResource(d);
    }

    @Override
    public Class <Drawable> getResourceClass() {
        return (Class<Drawable>) drawable.getClass();
    }

    @Override
    public int getSize() {
        // Four bytes per pixel, so 100 by 50 gives 20000. A missing intrinsic size is -1, so -1 by
        // 50 gives -200, and the floor of 1 applies, as it does for 0.
        return Math.max(1, this.drawable.getIntrinsicWidth() * this.drawable.getIntrinsicHeight() * 4);
    }

    @Override
    public void recycle() {
    }
}
