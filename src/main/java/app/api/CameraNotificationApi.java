/*
 * Reads and writes the push-notification flags of one camera. Both calls use the same URL keyed by
 * camera id: GET to read and PUT to write.
 */
package app.api;

import android.content.Context;

import app.api2.ApiClient;
import app.api2.ApiResponseHandler;

import com.ellaren.domain.model.PushSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-camera notification settings.
 */
public class CameraNotificationApi {

    public static void fetchCameraNotifications(Context context, int cameraId, ApiResponseHandler.ApiCallback callback) {
        String endpoint = "https://service.example/api/mobile/cameras/notifications/" + cameraId;
        ApiResponseHandler.getWithCallback(context, endpoint, callback);
    }

    public static void updateCameraNotifications(Context context, PushSettings settings, int cameraId, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = new JSONObject();
        // All five flags are copied from PushSettings and sent on every call, not only the ones
        // that changed.
        payload.put("all", settings.isPushAllEnable());
        payload.put("panic", settings.isPushPanic());
        payload.put("status", settings.isPushStatus());
        payload.put("movement", settings.isPushMovement());
        payload.put("neural", settings.isPushNeural());
        String endpoint = "https://service.example/api/mobile/cameras/notifications/" + cameraId;
        ApiResponseHandler.request(context, endpoint, payload, ApiClient.HttpMethod.PUT, callback);
    }
}
