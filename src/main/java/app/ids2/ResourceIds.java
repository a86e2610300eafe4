/*
 * Holder of three index constants, 0 to 2, and a fixed three-element int array; the private
 * constructor prevents instances.
 */
package app.ids2;

public final class ResourceIds {

    private ResourceIds() {
    }

    public static final int INDEX_FIRST = 0x0;

    public static final int INDEX_SECOND = 0x1;

    public static final int INDEX_THIRD = 0x2;

    public static final int[] ICON_IDS = {2130969416, 2130969545, 2130969654,};

}
