package app.styles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Starts image requests on a Glide RequestManager. Each request is an ImageRequest of the type
 * asked for.
 */
public class ImageLoader {
    private final RequestManager requestManager;
    private final Context context;

    public ImageLoader(RequestManager requestManager, Context context) {
        this.requestManager = requestManager;
        this.context = context;
    }

    private <T> ImageRequest<T> as(Class<T> resourceClass) {
        return new ImageRequest<>(Glide.get(context), requestManager, resourceClass, context);
    }

    /**
     * Loads the url as a drawable.
     */
    public ImageRequest<Drawable> load(String url) {
        return (ImageRequest<Drawable>) as(Drawable.class).load(url);
    }

    public ImageRequest<Bitmap> asBitmap() {
        return (ImageRequest<Bitmap>) as(Bitmap.class).apply(RequestOptions.decodeTypeOf(Bitmap.class));
    }

    /**
     * A request for the downloaded file itself; never kept in the memory cache.
     */
    public ImageRequest<File> asFile() {
        return (ImageRequest<File>) as(File.class).apply(RequestOptions.skipMemoryCacheOf(true));
    }
}
