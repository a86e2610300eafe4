package app.contract;

/**
 * Outcome of a panic alert: onSent when sent, onUnauthorized when unauthorized, onSendFailed with
 * any other error.
 */
public interface ResultListener {
    void onSent();

    void onUnauthorized();

    void onSendFailed(Object error);
}
