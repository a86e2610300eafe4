package app.contract;

/**
 * Outcome of a sync: onUnauthorized, showError with a message, clearError on success.
 */
public interface ErrorListener {
    void onUnauthorized();

    void showError(String message);

    void clearError();
}
