/*
 * Base Glide Resource that wraps a Drawable, which checkNotNull keeps from being null. get returns
 * a new drawable from the constant state when there is one, so each caller gets its own instance
 * that shares that state; otherwise it returns the held drawable. initialize calls prepareToDraw
 * on the bitmap behind a BitmapDrawable or on a GifDrawable's first frame. Other drawable types
 * are skipped.
 */
package app.drawable2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public abstract class DrawableResource<T extends Drawable> implements Resource<T>, Initializable
{
    protected final T drawable;

    public DrawableResource(final T d)
    {
        this.drawable = Preconditions.checkNotNull(d);
    }

    @Override
    public final T get()
    {
        final Drawable.ConstantState constantState = drawable.getConstantState();
        return (constantState == null) ? drawable : (T) constantState.newDrawable();
    }

    @Override
    public void initialize()
    {
        final Bitmap bitmap;
        if (this.drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) this.drawable).getBitmap();
        }
        else if (this.drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable)
            bitmap = ((com.bumptech.glide.load.resource.gif.GifDrawable) this.drawable).getFirstFrame();
        else
            return;

        bitmap.prepareToDraw();
    }
}
