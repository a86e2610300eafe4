package app.contract;

/**
 * Outcome of a panic alert: onEndResult when sent, onStartResult when unauthorized, onResult with
 * any other error.
 */
public interface ResultListener {
    void onEndResult();

    void onStartResult();

    void onResult(Object error);
}
