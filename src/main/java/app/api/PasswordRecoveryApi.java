/*
 * Starts password recovery by sending the email address in a JSON body to the recovery endpoint.
 */
package app.api;

import android.content.Context;

import app.api2.ApiResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password recovery endpoints.
 */
public class PasswordRecoveryApi {

    public static void requestPasswordRecovery(Context context, String email, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = new JSONObject();
        // The email is sent as given; no format check happens here.
        payload.put("email", email);
        ApiResponseHandler.send(context, "https://service.example/api/mobile/recoveryPassword", payload, callback);
    }
}
