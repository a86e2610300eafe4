/*
 * Holds one integer layout resource id; the class cannot be instantiated.
 */
package app.resources2;

public final class LayoutIds {
    public static final int layoutId_pack1 = 2130968890;

    private LayoutIds() { }
}
