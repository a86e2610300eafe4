package app.callback3;

/**
 * Reports that no device service is there to bind a device.
 */
public interface BindCallback {
    void onUnavailable();
}
