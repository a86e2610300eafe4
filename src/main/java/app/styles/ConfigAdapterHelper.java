package app.styles;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Entry point for image loading: an ImageLoader bound to the lifecycle of the given context
 * (activity or application), as Glide.with(context) is.
 */
public final class ConfigAdapterHelper {
    private ConfigAdapterHelper() {
    }

    public static ImageLoader getImageLoader(Context context) {
        return new ImageLoader(Glide.with(context), context);
    }
}
