package app.callback3;

import com.ellaren.domain.model.Camera2;

/**
 * Outcome of adding or deleting a device on the EZ cloud.
 */
public interface CameraActionCallback {
    void onSuccess(Camera2 camera);

    void onError();

    void onDeviceOffline();
}
