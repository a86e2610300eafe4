package app.contract;

import com.ellaren.domain.interactors.CameraBrand;
import com.ellaren.domain.model.Camera2;

/**
 * Result of the camera owner check: startCamera (no owner known or server error), stopCamera (free),
 * onCameraName (owned, with the owner's e-mail), onUnauthorized.
 */
public interface CameraContract {
    void startCamera();

    void stopCamera();

    void onCameraName(String name);

    void onUnauthorized();

    /**
     * The host of the setup steps.
     */
    interface CameraPresenterView {
        CameraBrand getInteractor();

        Camera2 getState();

        void setZoom(int steps, boolean restart);

        void onReady();

        void onCaptureStart();

        void onCaptureStop();

        void finishFlow();

        void showControls();

        void hideControls();

        void onSwitchCamera();

        void setRecording(boolean active);
    }
}
