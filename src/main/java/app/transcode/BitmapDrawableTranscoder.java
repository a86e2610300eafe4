/*
 * Turns a decoded Bitmap resource into a BitmapDrawable resource tied to the given Resources;
 * LazyBitmapDrawableResource creates the drawable on demand.
 */
package app.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.util.Preconditions;

public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {

    private final Resources resources;

    /**
     * Construct a new {@link BitmapDrawableTranscoder}.
     *
     * @param resources Resources used to create new {@link BitmapDrawable BitmapDrawables}.
     */
    public BitmapDrawableTranscoder(Resources resources) {
        // A null Resources fails here at construction instead of later during transcode.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode, Options options) {
        // The options are not used.
        return LazyBitmapDrawableResource.obtain(resources, toTranscode);
    }
}
