package app.callback3;

/**
 * Outcome of verifying a device code, with the EZ cloud's answer codes that callers tell apart.
 */
public interface DeviceCallback {
    void onSuccess();

    void onFailure();

    void onError120020();

    void onError120021();

    void onError120022Or120024();

    void onError120023Or120029();

    void onError120002();
}
