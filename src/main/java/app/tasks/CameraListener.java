/*
 * Callbacks for a camera's per-channel status changes and item updates, plus a nested per-channel
 * enable/disable listener.
 */
package app.tasks;

import com.ellaren.domain.model.Camera2;

public interface CameraListener {

    interface StatusListener {
        void onEnabled(int channel);
        void onDisabled(int channel);
    }

    void onStatusChanged(Camera2 item, int channel);

    void onCameraUpdated(Camera2 item);
}
