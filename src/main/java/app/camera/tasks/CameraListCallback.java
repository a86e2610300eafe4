/*
 * Callbacks through which CameraListLoader delivers camera lists, an unauthorized signal, or a
 * string resource message.
 */
package app.camera.tasks;

import com.ellaren.domain.model.Camera2;

import java.util.List;

public interface CameraListCallback {
    void onSharedCamerasLoaded(List<Camera2> cameras);
    void onCamerasLoaded(List<Camera2> cameras);
    void onUnauthorized();
    void onErrorMessage(int messageId);
}
