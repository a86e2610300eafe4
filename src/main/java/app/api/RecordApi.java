/*
 * Record calls: delete a record by id, fetch a camera's timelapse metadata, and list the user's
 * records, all through getWithCallback.
 */
package app.api;

import android.content.Context;

import app.api2.ApiResponseHandler;

/**
 * Record endpoints.
 */
public class RecordApi {

    public static void deleteRecord(Context context, String recordId, ApiResponseHandler.ApiCallback callback) {
        // Deletion is a GET with no body, to a URL ending in the record id.
        String endpoint = "https://service.example/api/mobile/cameras/record/delete/" + recordId;
        ApiResponseHandler.getWithCallback(context, endpoint, callback);
    }

    public static void fetchTimelapseMetadata(Context context, int cameraId, ApiResponseHandler.ApiCallback callback) {
        // The camera id sits in the middle of the path, so 9 gives .../timelapses/9/metadata.
        String endpoint = "https://service.example/api/mobile/cameras/timelapses/" + cameraId + "/metadata";
        ApiResponseHandler.getWithCallback(context, endpoint, callback);
    }

    public static void fetchMyRecords(Context context, ApiResponseHandler.ApiCallback callback) {
        ApiResponseHandler.getWithCallback(context, "https://service.example/api/mobile/myrecords", callback);
    }
}
