package app.contract;

/**
 * Outcome of a device info request: onCredentialsEntered with the device's model, firmware version
 * and address, onUnauthorized when the session is gone.
 */
public interface PasswordDialogListener {
    void onUnauthorized();

    void onCredentialsEntered(String model, String version, String address);
}
