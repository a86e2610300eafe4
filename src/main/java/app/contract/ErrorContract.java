package app.contract;

import com.ellaren.domain.model.Camera2;

/**
 * Outcome of a camera update: showResult with the camera the server returned, onError with a
 * message, onUnauthorized when the session is gone.
 */
public interface ErrorContract {
    void showResult(Camera2 camera);

    void onError(String message);

    void onUnauthorized();
}
