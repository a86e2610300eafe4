package app.callback2;

/**
 * Outcome of a camera download request.
 */
public interface DownloadCallback {
    void onUnauthorized();

    void onSuccess();

    void onError(String message);

    void onPermissionDenied(String message);
}
