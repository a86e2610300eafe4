/*
 * Profile calls: finishing registration, changing the password, and updating the profile either
 * from a User or from a map. The map-based calls share buildProfilePayload, which uses the same
 * thirteen keys as SignupApi. Both profile updates go through postUpdateUser, so they hit one URL
 * with differently shaped bodies.
 */
package app.api;

import android.content.Context;

import app.api2.ApiResponseHandler;

import com.ellaren.domain.model.User;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User profile endpoints.
 */
public class UserProfileApi {

    /**
     * The parameter map becomes the body through buildProfilePayload and is sent to the
     * finishRegistry endpoint.
     */
    public static void finishRegistration(Context context, HashMap<String, Object> parameters, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = buildProfilePayload(parameters);
        ApiResponseHandler.send(context, "https://service.example/api/mobile/finishRegistry", payload, callback);
    }


    /**
     * A null or missing map value drops its key, because org.json removes a key put with null. The
     * keys match SignupApi.buildSignupPayload, but the two are separate, so changing one leaves
     * the other as it is.
     */
    private static JSONObject buildProfilePayload(HashMap<String, Object> parameters) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("name", parameters.get("name"));
        payload.put("email", parameters.get("email"));
        payload.put("password", parameters.get("password"));
        payload.put("phone", parameters.get("phone"));
        payload.put("rg", parameters.get("rg"));
        payload.put("cpf", parameters.get("cpf"));
        payload.put("cep", parameters.get("cep"));
        payload.put("state", parameters.get("state"));
        payload.put("city", parameters.get("city"));
        payload.put("street", parameters.get("street"));
        payload.put("number", parameters.get("number"));
        payload.put("district", parameters.get("district"));
        payload.put("complement", parameters.get("complement"));
        return payload;
    }

    /**
     * The signature takes the current password first, while the body is filled new password first;
     * callers must pass the arguments in signature order.
     */
    public static void changePassword(Context context, String currentPassword, String newPassword, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("newPassword", newPassword);
        payload.put("currentPassword", currentPassword);
        ApiResponseHandler.send(context, "https://service.example/api/mobile/changePassword", payload, callback);
    }

    /**
     * The body carries name, email, nickname and phone plus seven boolean flags for push and
     * location settings, all read from the User.
     */
    public static void updateUserProfile(Context context, User user, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("name", user.getName());
        payload.put("email", user.getEmail());
        payload.put("nickname", user.getNickname());
        // phone is read from the field directly rather than through a getter.
        payload.put("phone", user.phone);
        payload.put("pushAll", user.isPushAllEnable());
        payload.put("pushMovement", user.isPushMovement());
        payload.put("pushPanic", user.isPushPanic());
        payload.put("pushStatus", user.isPushStatus());
        payload.put("pushChat", user.isPushChat());
        payload.put("pushNeural", user.isPushNeural());
        payload.put("allowSendLocation", user.isAllowSendLocation());
        postUpdateUser(context, payload, callback);
    }

    /**
     * This body uses the registration keys, so it differs in shape from updateUserProfile's body
     * even though it goes to the same URL.
     */
    public static void updateUserFromMap(Context context, HashMap<String, Object> parameters, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = buildProfilePayload(parameters);
        postUpdateUser(context, payload, callback);
    }

    /**
     * The only place where the updateUser URL is defined; both update paths send through it.
     */
    private static void postUpdateUser(Context context, JSONObject payload, ApiResponseHandler.ApiCallback callback) {
        ApiResponseHandler.send(context, "https://service.example/api/mobile/updateUser", payload, callback);
    }
}
