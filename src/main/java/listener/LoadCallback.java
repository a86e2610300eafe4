package listener;

/**
 * Outcome of loading one day of timeline records. key is the day key ("yyyy/MM/dd").
 */
public interface LoadCallback {
    /** The server answered 401: the session is gone. */
    void onUnauthorized();

    /** That day is already loading or loaded. */
    void onAlreadyLoading(String key);

    /** The server answered 403: no permission to see this timeline. */
    void onForbidden();

    void onError(String key);

    void onSuccess(String key);
}
