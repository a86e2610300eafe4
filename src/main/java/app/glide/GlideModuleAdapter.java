/*
 * Base class whose registerComponents hook does nothing, so a subclass overrides it only when it
 * needs to.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class GlideModuleAdapter {

    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
