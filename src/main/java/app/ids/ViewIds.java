/*
 * Holds one int constant that aliases the resource id R.id.transition_current_scene.
 */
package app.ids;

import com.ellaren.R;

/**
 * View ID constants.
 */
public final class ViewIds {

    private ViewIds() {}

    public static final int resourceId = R.id.transition_current_scene;
}
