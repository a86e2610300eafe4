package app.contract;

/**
 * Outcome of publishing a camera: onContentLoaded with the stored camera, onContentError with a
 * message, onUnauthorized when the session is gone.
 */
public interface ContentContract {
    void onContentLoaded(Object content);

    void onContentError(String message);

    void onUnauthorized();
}
