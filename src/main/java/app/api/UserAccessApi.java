/*
 * Access calls: check the session, list whitelabel users, and ask for a camera permission. The
 * first two are GETs through getWithCallback; the last is a POST through request.
 */
package app.api;

import android.content.Context;

import app.api2.ApiClient;
import app.api2.ApiResponseHandler;

import org.json.JSONObject;

/**
 * User access endpoints (authentication check).
 */
public class UserAccessApi {

    public static void checkAuthentication(Context context, ApiResponseHandler.ApiCallback callback) {
        // The auth=true query parameter is part of the fixed URL string.
        String endpoint = "https://service.example/api/mobile/v2/authenticate/check?auth=true" + "";
        ApiResponseHandler.getWithCallback(context, endpoint, callback);
    }

    public static void fetchWhitelabelUsers(Context context, ApiResponseHandler.ApiCallback callback) {
        String endpoint = "https://service.example/api/mobile/users/whitelabel";
        ApiResponseHandler.getWithCallback(context, endpoint, callback);
    }

    public static void fetchCameraPermission(Context context, int cameraId, ApiResponseHandler.ApiCallback callback) {
        String endpoint = "https://service.example/api/mobile/cameras/permission/" + cameraId;
        ApiResponseHandler.request(
                context,
                endpoint,
                new JSONObject(),
                ApiClient.HttpMethod.POST,
                callback
        );
    }
}
