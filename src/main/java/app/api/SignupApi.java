/*
 * Account signup. buildSignupPayload copies thirteen fixed keys from a map into JSON, and signup
 * sends that body to the signup endpoint.
 */
package app.api;

import android.content.Context;

import app.api2.ApiResponseHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signup endpoints.
 */
public class SignupApi {

    public static void signup(Context context, HashMap<String, Object> data, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = buildSignupPayload(data);
        ApiResponseHandler.send(context, "https://service.example/auth/signup", payload, callback);
    }

    /**
     * A key missing from the map yields null, and org.json drops a key put with null, so absent
     * fields are left out rather than sent. Extra map entries are ignored. The method is public,
     * so callers can build the same body without sending it.
     */
    public static JSONObject buildSignupPayload(HashMap<String, Object> data) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("name", data.get("name"));
        payload.put("email", data.get("email"));
        payload.put("password", data.get("password"));
        payload.put("phone", data.get("phone"));
        payload.put("rg", data.get("rg"));
        payload.put("cpf", data.get("cpf"));
        payload.put("cep", data.get("cep"));
        payload.put("state", data.get("state"));
        payload.put("city", data.get("city"));
        payload.put("street", data.get("street"));
        payload.put("number", data.get("number"));
        payload.put("district", data.get("district"));
        payload.put("complement", data.get("complement"));
        return payload;
    }
}
