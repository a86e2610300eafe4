/*
 * Sends a camera download request with a title and a start/finish pair to a URL keyed by camera
 * id.
 */
package app.api;

import android.content.Context;

import app.api2.ApiResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camera download endpoints.
 */
public class CameraDownloadApi {

    public static void requestCameraDownload(Context context, int cameraId, String title, long startDate, long finishDate, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("title", title);
        // start and finish are put as JSON longs exactly as passed; nothing here checks their unit
        // or that start comes before finish.
        payload.put("start", startDate);
        payload.put("finish", finishDate);
        String endpoint = "https://service.example/api/cameras/download/" + cameraId;
        ApiResponseHandler.send(context, endpoint, payload, callback);
    }
}
