/*
 * Fetches the user's cameras once, in the constructor, and stores them through ApiResponseParser.
 * Success clears the listener's error on the UI thread. A failure reports onUnauthorized or the
 * response message, but only while the activity is still active. An exception thrown by the
 * request call reports an empty message on the calling thread.
 */
package app.tasks;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.utils.ApiResponseParser;
import com.fasterxml.jackson.databind.JsonNode;

import app.api.CameraApi;
import app.api2.ApiResponseHandler;
import app.contract.ErrorListener;

public class InitialSyncLoader {

    public InitialSyncLoader(final Activity activity, final ErrorListener listener) {

        try {
            CameraApi.fetchZoweeCameras(activity, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onFailure(Object response) {
                    // Failures that arrive after the activity is gone are dropped, so no UI call
                    // runs on it.
                    if (!Utils.activityIsActive(activity)) {
                        return;
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Utils.isUnauthorized(response)) {
                                listener.onUnauthorized();
                            } else {
                                String message = Utils.getMessageString(response);
                                listener.showError(message);
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(Object response) {
                    // Parsing runs on the callback thread. Unlike a failure, success is not gated
                    // on the activity being active.
                    ApiResponseParser.parseCameras(activity, (JsonNode) response);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.clearError();
                        }
                    });

                }
            });
        } catch (Exception ex) {
            listener.showError("");
        }
    }
}
