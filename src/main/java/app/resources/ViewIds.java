/*
 * Holds a single view resource id constant; the class cannot be instantiated.
 */
package app.resources;

public final class ViewIds {
    public static final int resourceId = 2131362334;

    private ViewIds() {
        // No public constructor.
    }
}
