package app.contract;

/**
 * Told when the location settings check finds the GPS usable.
 */
public interface LocationCallback2 {
    void onGpsEnabled();
}
