/*
 * Session calls: email/password login, push token registration, and a whitelabel email post. login
 * and registerPushToken report through the callback. sendWhitelabelEmail takes no callback and
 * discards any exception, so its caller never learns the outcome.
 */
package app.api;

import android.content.Context;

import app.api2.ApiResponseHandler;

import com.ellaren.EllarenApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authentication and session endpoints.
 */
public class SessionApi {

    public static void login(Context context, String email, String password, ApiResponseHandler.ApiCallback callback) throws JSONException {
        String endpoint = "https://service.example/auth/session" + "";
        JSONObject payload = new JSONObject();
        // Email and password are sent as-is in the JSON body.
        payload.put("email", email);
        payload.put("password", password);
        ApiResponseHandler.send(context, endpoint, payload, callback);
    }

    public static void registerPushToken(Context context, String token, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("token", token);
        // The target URL is read from EllarenApplication.PUSH_TOKEN_URL when the call runs.
        ApiResponseHandler.send(context, EllarenApplication.PUSH_TOKEN_URL, payload, callback);
    }

    /**
     * ApiResponseHandler.post takes no callback, and a JSONException or any error from post is
     * caught and dropped here.
     */
    public static void sendWhitelabelEmail(Context context, int whitelabelId, String email) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("email", email);
            payload.put("whitelabelId", whitelabelId);
            ApiResponseHandler.post(context, EllarenApplication.WHITELABEL_EMAIL_URL, payload);
        } catch (Exception ignored) {
        }
    }
}
