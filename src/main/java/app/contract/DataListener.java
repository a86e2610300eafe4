package app.contract;

/**
 * Outcome of a data sync: onSynced on success, onUnauthorized with the unauthorized code, onError
 * with any other failure response.
 */
public interface DataListener {
    void onSynced();

    void onUnauthorized(String code);

    void onError(Object error);
}
