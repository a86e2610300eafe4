package app.resource2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

/**
 * Utility class for loading Android resources in a version-safe way.
 *
 * <p>These helpers wrap {@link ContextCompat#getColorStateList} and
 * AppCompat's resource manager, which provide backwards-compatible resource
 * loading.</p>
 */
public final class ResourceUtils {

    /**
     * Private constructor so this holder of static helpers is never instantiated.
     */
    private ResourceUtils() {
        // Prevent instantiation
    }

    /**
     * Load a color state list using the support library helper.
     *
     * @param context Context used for resource lookup.
     * @param resId   Resource id of the color state list.
     * @return Loaded {@link ColorStateList}.
     */
    public static ColorStateList loadColorStateList(Context context, int resId) {
        // Goes through ContextCompat so the same call works across platform versions. The lookup
        // uses the given context's resources.
        return ContextCompat.getColorStateList(context, resId);
    }

    /**
     * Load a drawable using AppCompat's resource manager.
     */
    public static Drawable loadDrawable(Context context, int resId) {
        // Fetches the instance from g() on every call and returns its result unchanged.
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }
}
