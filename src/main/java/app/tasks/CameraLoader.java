/*
 * Pushing a camera's configuration starts in the constructor, through CameraApi.updateCameraConfig
 * with a null second argument. On success the camera is saved locally and passed to showResult on
 * the UI thread. A failure response or a thrown exception goes to showError.
 */
package app.tasks;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;

import app.api.CameraApi;
import app.api2.ApiResponseHandler;
import app.contract.ErrorContract;
import app.data.access.ItemRepository;

public class CameraLoader {

    private ErrorContract listener;
    private Activity activity;
    private Camera2 camera;

    public CameraLoader(Activity activity, Camera2 camera, ErrorContract listener) {
        this.activity = activity;
        this.listener = listener;
        this.camera = camera;
        loadCamera();
    }

    private void loadCamera() {

        try {
            CameraApi.updateCameraConfig(activity, null, camera, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onFailure(Object response) {
                    showError(response);
                }

                @Override
                public void onSuccess(Object response) {
                    // The stored copy is updated on the callback thread before showResult runs.
                    ItemRepository.saveItem(activity, camera);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.showResult(camera);
                        }
                    });

                }
            });

        } catch (Exception ex) {
            showError(null);
        }
    }

    /**
     * A null listener silences errors here. Unauthorized responses go to onUnauthorized. Any other
     * response, including the null sent after an exception, gets the generic error_title text.
     */
    private void showError(final Object response) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (Utils.isUnauthorized(response)) {
                        listener.onUnauthorized();
                    } else {
                        String errorMessage = activity.getResources().getString(R.string.error_title);
                        listener.onError(errorMessage);
                    }
                }
            }
        });
    }
}
