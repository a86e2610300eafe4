package app.contract;

/**
 * Outcome of a camera deletion: onError with an error message, onCameraDeleted with the camera
 * deleted.
 */
public interface TextContract {
    void onError(String message);

    void onCameraDeleted(Object camera);
}
