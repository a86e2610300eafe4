package app.config;

/**
 * Set when the camera SDK's native libraries are not to be used.
 */
public final class NativeLibFlags {
    public static boolean disabled = false;

    private NativeLibFlags() {
    }
}
