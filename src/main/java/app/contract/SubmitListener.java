package app.contract;

import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.DetectionTimeline;

/**
 * Outcome of a camera info request: onCameraInfoLoaded with the detection timeline (null when
 * absent) and the camera, onUnauthorized when unauthorized, onNoPermission without permission,
 * onError with any other error (or null).
 */
public interface SubmitListener {
    void onCameraInfoLoaded(DetectionTimeline timeline, Camera2 camera);

    void onUnauthorized();

    void onNoPermission();

    void onError(Object error);
}
