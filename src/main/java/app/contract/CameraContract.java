package app.contract;

import com.ellaren.domain.interactors.CameraBrand;
import com.ellaren.domain.model.Camera2;

/**
 * Result of the camera owner check: onError (no owner known or server error), onNoOwner (free),
 * onAlreadyOwned (owned, with the owner's e-mail), onUnauthorized.
 */
public interface CameraContract {
    void onError();

    void onNoOwner();

    void onAlreadyOwned(String ownerEmail);

    void onUnauthorized();

    /**
     * The host of the setup steps.
     */
    interface CameraPresenterView {
        CameraBrand getCameraBrand();

        Camera2 getCamera();

        void advanceSteps(int steps, boolean restart);

        void onStepDone();

        void onWifiConfigured();

        void onRegistrationFailed();

        void onUnauthorized();

        void onDeviceCreated();

        void hideControls();

        void showControls();

        void setWifiAlreadyConfigured(boolean configured);
    }
}
