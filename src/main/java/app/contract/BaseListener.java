package app.contract;

/**
 * Failure outcomes of a request: onUnauthorized, onNoPermission, or onError with any other error
 * response (null when the request could not be made).
 */
public interface BaseListener {
    void onUnauthorized();

    void onNoPermission();

    void onError(Object error);
}
