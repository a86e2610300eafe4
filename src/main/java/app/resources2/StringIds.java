/*
 * Holds one integer string resource id; the class cannot be instantiated.
 */
package app.resources2;

public final class StringIds {
    public static final int stringId = 2132018356;

    private StringIds() { }
}
