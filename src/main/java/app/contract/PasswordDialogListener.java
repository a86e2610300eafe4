package app.contract;

/**
 * Outcome of a firmware update lookup: onFirmwareUpdateInfo with the model, the firmware version
 * offered and its address, onUnauthorized when the session is gone.
 */
public interface PasswordDialogListener {
    void onUnauthorized();

    void onFirmwareUpdateInfo(String model, String version, String address);
}
