/*
 * Holds a single attribute resource id constant; the class cannot be instantiated.
 */
package app.resources;

public final class AttrIds {
    public static final int resourceId = 2130969578;

    private AttrIds() {
        // No public constructor.
    }
}
