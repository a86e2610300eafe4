package app.styles;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * A Glide request of one resource type, made by ImageLoader. Adds the app's shortcuts to the
 * RequestBuilder options.
 */
public class ImageRequest<T> extends RequestBuilder<T> {
    private final RequestManager requestManager;
    private final Class<T> resourceClass;

    ImageRequest(Glide glide, RequestManager requestManager, Class<T> resourceClass, Context context) {
        super(glide, requestManager, resourceClass, context);
        this.requestManager = requestManager;
        this.resourceClass = resourceClass;
    }

    /**
     * Keeps the downloaded data in the disk cache only.
     */
    public ImageRequest<T> diskOnly() {
        return (ImageRequest<T>) diskCacheStrategy(DiskCacheStrategy.DATA);
    }

    public ImageRequest<T> skipMemory() {
        return (ImageRequest<T>) skipMemoryCache(true);
    }

    /**
     * Shows the given drawable until the full image is ready.
     */
    public ImageRequest<T> thumbnail(Drawable drawable) {
        return (ImageRequest<T>) thumbnail(requestManager.as(resourceClass).load(drawable));
    }
}
