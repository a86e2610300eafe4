package app.contract;

import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.DetectionTimeline;

/**
 * Outcome of a camera info request: onSubmitRequest with the detection timeline (null when absent)
 * and the camera, onSubmitStart when unauthorized, onSubmitEnd without permission, onSubmitResult
 * with any other error (or null).
 */
public interface SubmitListener {
    void onSubmitRequest(DetectionTimeline timeline, Camera2 camera);

    void onSubmitStart();

    void onSubmitEnd();

    void onSubmitResult(Object error);
}
