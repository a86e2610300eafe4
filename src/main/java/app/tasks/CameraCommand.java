/*
 * Deleting a camera starts in the constructor, which sends the camera's remote id, cmd and result
 * to CameraApi.deleteCamera. On success the local item is removed and onCameraDeleted runs on the
 * UI thread. A failure response or a thrown exception becomes an onError message, also posted to
 * the UI thread.
 */
package app.tasks;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.ResponseCode;
import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;

import app.api.CameraApi;
import app.api2.ApiResponseHandler;
import app.contract.TextContract;
import app.data.access.ItemRepository;

public class CameraCommand {

    private TextContract view;
    private Activity activity;
    private Camera2 camera;

    public CameraCommand(final Activity activity, Camera2 camera, int cmd, String result, TextContract listener) {
        this.activity = activity;
        this.view = listener;
        this.camera = camera;
        this.sendCommand(cmd, result);
    }

    private void showError(final Object response) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An unauthorized response yields the UNAUTHORIZED code's text. Any other
                // response, including the null passed after an exception, yields the generic
                // error_title string.
                String message = Utils.isUnauthorized(response) ? ResponseCode.UNAUTHORIZED.toString() :
                        activity.getResources().getString(R.string.error_title);
                view.onError(message);
            }
        });
    }

    private void sendCommand(int cmd, String result) {
        try {
            CameraApi.deleteCamera(activity, camera.getRemoteId(), cmd, result, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onFailure(Object response) {
                    showError(response);
                }

                @Override
                public void onSuccess(Object response) {
                    // The local delete runs on the callback thread before the UI is told, so the
                    // view sees the item already gone.
                    ItemRepository.deleteItem(activity, camera);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.onCameraDeleted(camera);
                        }
                    });
                }
            });
        } catch (Exception ex) {
            showError(null);
        }
    }
}
