package app.contract;

/**
 * onSuccess gets the value asked for; onError gets the raw failure response (or null).
 */
public interface SuccessListener {
    void onSuccess(String value);

    void onError(Object error);
}
