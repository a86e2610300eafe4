/*
 * Holder of three fixed int constants; the private constructor prevents creating instances.
 */
package app.res2;

public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int ACTIVITY_LAYOUT = 2130968621;

    public static final int ITEM_LAYOUT = 2130969207;

    public static final int DIALOG_LAYOUT = 2130969476;

}
