package app.config;

/**
 * Settings of the frame comparison (app.imaging).
 */
public final class ImagingConfig {
    /** When set, frames go through PixelConverter.toPixelsAlternate instead of toPixels. */
    public static volatile boolean useAlternateConversion = false;

    private ImagingConfig() {
    }
}
