/*
 * Holds one theme resource id as a constant, and the private constructor prevents instances.
 */
package theme;

public final class ThemeResources {

    public static final int themeResId = 2131951727;

    private ThemeResources() {}
}
