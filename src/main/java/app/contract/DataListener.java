package app.contract;

/**
 * Outcome of a data sync: onLoad on success, onKey with the unauthorized code, onData with any other
 * failure response.
 */
public interface DataListener {
    void onLoad();

    void onKey(String key);

    void onData(Object data);
}
