/*
 * Builds JSON bodies and endpoint URLs for camera operations (deletion, listing, access key, OTA
 * lookup, publishing, config update, duplicate UID check) and passes each to ApiResponseHandler
 * with the caller's callback. Every method is static and keeps no state, so results reach the
 * caller only through that callback. Methods that fill a JSONObject declare JSONException.
 * isValidCameraUid is a local check and sends no request.
 */
package app.api;

import android.content.Context;

import app.api2.ApiClient;
import app.api2.ApiResponseHandler;
import com.ellaren.domain.model.Camera2;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camera configuration endpoints.
 */
public class CameraApi {
    /**
     * Sends a DELETE to a URL ending in the camera id, with the reason id and free-text
     * description in the body; for example, cameraId 12 targets .../cameras/delete/12.
     */
    public static void deleteCamera(Context context, int cameraId, int reasonId, String reason, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("CameraDeletionReasonId", reasonId);
        payload.put("deletionDescription", reason);
        String endpoint = "https://service.example/api/mobile/cameras/delete/" + cameraId;
        ApiResponseHandler.request(context, endpoint, payload, ApiClient.HttpMethod.DELETE, callback);
    }

    public static void fetchZoweeCameras(Context context, ApiResponseHandler.ApiCallback callback) {
        ApiResponseHandler.getWithCallback(context, "https://service.example/api/mobile/cameras/zowee", callback);
    }

    /**
     * The access key is requested by the camera's stream name, which is sent under the key "uid".
     */
    public static void fetchAccessKey(Context context, Camera2 camera, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("uid", camera.getStreamName());
        ApiResponseHandler.send(context, "https://service.example/api/mobile/cameras/accessKey", payload, callback);
    }

    /**
     * model and version are appended as given as two path segments, so model "X1" and version
     * "2.0" give .../ota/X1/2.0.
     */
    public static void fetchOtaUpdate(Context context, String model, String version, ApiResponseHandler.ApiCallback callback) {
        String endpoint = "https://service.example/api/mobile/cameras/ota/" + model + "/" + version;
        ApiResponseHandler.getWithCallback(context, endpoint, callback);
    }

    /**
     * Build payload for publishing camera credentials.
     */
    private static JSONObject buildPublishPayload(Camera2 camera) throws JSONException {
        // is_p2p and new_password are always true; the other five fields are copied from the
        // camera.
        JSONObject payload = new JSONObject();
        payload.put("is_p2p", true);
        payload.put("streamName", camera.getStreamName());
        payload.put("p2p_login", camera.getDeviceLogin());
        payload.put("p2p_pass", camera.getDevicePassword());
        payload.put("title", camera.getTitle());
        payload.put("factory", camera.getFactory());
        payload.put("new_password", true);
        return payload;
    }

    public static void publishCamera(Context context, Camera2 camera, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = buildPublishPayload(camera);
        String endpoint = "https://service.example/api/mobile/cameras/publish";
        ApiResponseHandler.send(context, endpoint, payload, callback);
    }

    /**
     * Requires exactly 20 characters, all letters or digits, with at least one digit. For example,
     * 20 letters fail, and "ABCDEFGHIJ1234567890" passes. uid must be non-null because length() is
     * called on it.
     */
    public static boolean isValidCameraUid(String uid) {
        Pattern p = Pattern.compile("^[A-Za-z0-9]*\\d+[A-Za-z0-9]*$");
        return uid.length() == 20 && p.matcher(uid).matches();
    }

    public static void updateCameraConfig(Context context, String streamName, Camera2 camera, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("title", camera.getTitle());
        payload.put("p2p_pass", camera.getDevicePassword());
        // The URL is built from camera.getRemoteId(), and the body carries only the title and the
        // device password, sent as PATCH.
        String endpoint = "https://service.example/api/mobile/cameras/" + camera.getRemoteId() + "/config";
        ApiResponseHandler.request(context, endpoint, payload, ApiClient.HttpMethod.PATCH, callback);
    }

    public static void validateDuplicateUid(Context context, String measurement, Camera2 camera, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = new JSONObject();
        // The duplicate check sends the camera's stream name under "uid", the same key that
        // fetchAccessKey uses.
        payload.put("uid", camera.getStreamName());
        String endpoint = "https://service.example/api/mobile/cameras/validateduplicatedUID";
        ApiResponseHandler.send(context, endpoint, payload, callback);
    }
}
