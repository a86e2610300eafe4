package app.contract;

/**
 * onSuccess gets the value asked for; onSuccessData gets the raw failure response (or null).
 */
public interface SuccessListener {
    void onSuccess(String value);

    void onSuccessData(Object error);
}
