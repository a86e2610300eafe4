/*
 * Holder of two fixed int constants; it cannot be instantiated.
 */
package app.res2;

public final class ValueIds {

    private ValueIds() {
    }

    public static final int ITEM_SPACING = 2131165321;

    public static final int ITEM_PADDING = 2131165322;

}
