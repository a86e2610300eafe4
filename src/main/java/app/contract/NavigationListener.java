package app.contract;

/**
 * Outcome of a password change: onSuccess on success, onUnauthorized when unauthorized, onError
 * with the error code ("" when unknown).
 */
public interface NavigationListener {
    void onUnauthorized();

    void onError(String error);

    void onSuccess();
}
