/*
 * Loads a drawable by resource id, first through the AppCompat path in ResourceUtils and otherwise
 * through ResourcesCompat. Both public overloads pass a base context, a context that owns the
 * resource and an optional theme to loadDrawableInternal. The static enabled flag is shared by all
 * callers and threads. Once the AppCompat classes fail to load, every later call goes straight to
 * ResourcesCompat.
 */
package app.drawable2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.resource2.ResourceUtils;

public final class CompatDrawableLoader
{
    // Cleared once the AppCompat loader turns out to be missing at runtime
    private static volatile boolean enabled = true;

    private CompatDrawableLoader()
    {
    }

    public static Drawable loadDrawable(Context context, int resId, Resources.Theme theme)
    {
        // Both contexts are the same object here, so an IllegalStateException from the AppCompat
        // path is always rethrown.
        return loadDrawableInternal(context, context, resId, theme);
    }

    public static Drawable loadDrawable(Context context, Context resourceContext, int resId)
    {
        // With no theme, the AppCompat path uses resourceContext unwrapped and the fallback uses
        // resourceContext's own theme.
        return loadDrawableInternal(context, resourceContext, resId, null);
    }

    private static Drawable loadDrawableInternal(Context baseContext, Context resourceContext, int resId, Resources.Theme theme)
    {
        if (enabled) {
            try
            {
                return loadFromAppCompat(resourceContext, resId, theme);
            }
            catch (final NoClassDefFoundError ignored) {
                enabled = false;
            }
            catch (final IllegalStateException e) {
                // Rethrown when both contexts report the same package name. When resourceContext
                // has another package name, ContextCompat loads the drawable instead.
                if (baseContext.getPackageName().equals(resourceContext.getPackageName())) throw e;
                return ContextCompat.getDrawable(resourceContext, resId);
            }
            catch (final Resources.NotFoundException e) {
                /* fallback below */
            }
        }

        return loadFromResources(resourceContext, resId, theme == null ? resourceContext.getTheme() : theme);
    }

    private static Drawable loadFromResources(final Context context, final int resId, final Resources.Theme theme)
    {
        return ResourcesCompat.getDrawable(context.getResources(), resId, theme);
    }

    private static Drawable loadFromAppCompat(final Context context, final int resId, final Resources.Theme theme)
    {
        return ResourceUtils.loadDrawable(theme != null ? new ContextThemeWrapper(context, theme) : context, resId);
    }
}
