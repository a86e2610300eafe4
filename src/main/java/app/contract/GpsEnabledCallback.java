package app.contract;

/**
 * Told when the location settings check finds the GPS usable.
 */
public interface GpsEnabledCallback {
    void onGpsEnabled();
}
