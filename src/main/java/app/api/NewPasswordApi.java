/*
 * Sets a new password from a token by sending both in one JSON body through
 * ApiResponseHandler.send.
 */
package app.api;

import android.content.Context;

import app.api2.ApiResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New password endpoints.
 */
public class NewPasswordApi {

    /**
     * The token and the new password are sent unchanged, with no local validation.
     */
    public static void resetPassword(Context context, String token, String newPassword, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("token", token);
        payload.put("newPassword", newPassword);
        ApiResponseHandler.send(context, "https://service.example/api/mobile/newPassword", payload, callback);
    }
}
