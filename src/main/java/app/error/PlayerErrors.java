/*
 * Builds PlayerError values for code outside this package, which cannot call the package-private
 * PlayerError constructor.
 */
package app.error;

/**
 * Builds PlayerError values.
 */
public class PlayerErrors {
    public static PlayerError create(int type, int code) {
        return new PlayerError(type, code);
    }
}
