/*
 * Phone signup and confirmation. signupWithPhone sends the phone number and a location to the
 * portal host, and confirmPhone sends the phone number with a code to the service host.
 */
package app.api;

import android.content.Context;

import app.api2.ApiResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone authentication endpoints.
 */
public class PhoneAuthApi {

    public static void signupWithPhone(Context context, String phone, Object lat, Object lng, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("phone", phone);
        // lat and lng are typed Object, so any JSON-compatible value can be passed; with org.json,
        // putting null removes the key instead of sending null.
        payload.put("lat", lat);
        payload.put("lng", lng);
        ApiResponseHandler.send(context, "https://portal.example/auth/signupPhone", payload, callback);
    }

    public static void confirmPhone(Context context, String phone, String code, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("phone", phone);
        // The confirmation code is sent under the key "token".
        payload.put("token", code);
        ApiResponseHandler.send(context, "https://service.example/auth/confirm-phone", payload, callback);
    }
}
