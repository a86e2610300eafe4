/*
 * Fetches the user's camera list with a GET and passes the response to the callback.
 */
package app.api;

import android.content.Context;

import app.api2.ApiResponseHandler;

/**
 * My cameras endpoints.
 */
public class MyCamerasApi {

    public static void fetchMyCameras(Context context, ApiResponseHandler.ApiCallback callback) {
        ApiResponseHandler.getWithCallback(context, "https://service.example/api/mobile/mycameras", callback);
    }
}
