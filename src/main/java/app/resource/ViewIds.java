/*
 * Holds three fixed view ID constants; the private constructor blocks instantiation.
 */
package app.resource;

public final class ViewIds {
    public static final int firstViewId = 2131362242;
    public static final int secondViewId = 2131362728;
    public static final int thirdViewId = 2131362951;

    private ViewIds() {
    }
}
