/*
 * doInBackground reads the camera id and the optional settings from its arguments into fields. If
 * a user is stored, it then fetches or updates notifications through one shared callback. That
 * callback's success posts to the UI thread, builds status from the JSON only when none was
 * supplied, and reports it according to newCamera. Failures report onUnauthorized or onError on
 * the callback's own thread.
 */
package app.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.PushSettings;
import com.ellaren.domain.model.User;
import com.fasterxml.jackson.databind.JsonNode;

import app.api.CameraNotificationApi;
import app.api2.ApiResponseHandler;
import app.contract.DateContract;
import app.data.access.TrialRepository;

/**
 * One id argument fetches the camera's notification settings and reports them via onSettingsLoaded. A
 * second PushSettings argument updates them and reports via onSettingsSaved.
 */
public class CameraStatusTask extends AsyncTask<Object, Integer, Void> {

    private DateContract listener;
    private Activity activity;
    private PushSettings status;
    /**
     * Stays 0 when execute gets no arguments.
     */
    private int cameraId = 0;
    /**
     * True selects fetching; it is set to false only when a settings object is supplied.
     */
    private boolean newCamera = true;
    private ApiResponseHandler.ApiCallback callback = new ApiResponseHandler.ApiCallback() {
        @Override
        public void onFailure(Object response) {

            if (listener != null) {
                if (Utils.isUnauthorized(response)) {
                    listener.onUnauthorized();
                } else
                    listener.onError(response);
            }
        }

        @Override
        public void onSuccess(Object result) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // In update mode status is the supplied object, so the reply is not parsed and
                    // the view receives the settings that were sent.
                    if(status == null) {
                        parseStatus((JsonNode) result);
                    }
                    if (listener == null)
                        return;
                    if (newCamera)
                        listener.onSettingsLoaded(status);
                    else
                        listener.onSettingsSaved(status);
                }
            });
        }
    };

    public CameraStatusTask(Activity activity, DateContract listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The keys movement, panic, all, status and neural are each read with get, so each must be
     * present. Movement fills the smart flag, status fills the push flag, and hasActivity is
     * always true.
     */
    private void parseStatus(JsonNode node) {
        boolean hasActivity = true;
        boolean smart = node.get("movement").asBoolean();
        boolean panic = node.get("panic").asBoolean();
        boolean all = node.get("all").asBoolean();
        boolean push = node.get("status").asBoolean();
        status = new PushSettings(cameraId, panic, smart, push, hasActivity, node.get("neural").asBoolean(), all);

    }

    @Override
    protected Void doInBackground(Object... results) {

        // a second argument carries settings to update instead of fetching them
        if (results.length > 0) {
            cameraId = (int) results[0];
            if (results.length > 1) {
                newCamera = false;
                status = (PushSettings) results[1];
            }
        }

        User mainContact = TrialRepository.getTrial(activity.getApplicationContext());
        // With no stored user, nothing is requested and no listener method runs.
        if (mainContact == null)
            return null;

        try {
            if (newCamera)
                CameraNotificationApi.fetchCameraNotifications(activity.getApplicationContext(), cameraId, callback);
            else
                CameraNotificationApi.updateCameraNotifications(activity.getApplicationContext(), status, cameraId, callback);
        } catch (Exception ex) {
            listener.onError(null);
        }
        return null;
    }

}
