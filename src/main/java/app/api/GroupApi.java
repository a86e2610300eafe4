/*
 * Group calls: list the user's groups (all of them or one), post a timestamped message to a group,
 * and fetch a group's permission.
 */
package app.api;

import android.content.Context;

import app.api2.ApiResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group endpoints.
 */
public class GroupApi {

    public static void fetchUserGroups(Context context, int groupId, ApiResponseHandler.ApiCallback callback) {
        // groupId 0 means all groups, so 0 gives .../users/groups and 7 gives .../users/groups/7.
        String endpoint = groupId != 0 ? "https://service.example/api/mobile/users/groups/" + String.valueOf(groupId) : "https://service.example/api/mobile/users/groups";
        ApiResponseHandler.getWithCallback(context, endpoint, callback);
    }

    public static void sendGroupMessage(Context context, int groupId, String message, long timestamp, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("groupId", groupId);
        payload.put("message", message);
        // timestamp is put as a JSON long exactly as the caller passes it.
        payload.put("timestamp", timestamp);
        ApiResponseHandler.send(context, "https://service.example/api/mobile/users/message", payload, callback);
    }

    public static void fetchGroupPermission(Context context, int groupId, ApiResponseHandler.ApiCallback callback) {
        String endpoint = "https://service.example/api/mobile/groups/permission/" + groupId;
        ApiResponseHandler.getWithCallback(context, endpoint, callback);
    }
}
