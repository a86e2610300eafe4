/*
 * Each method checks its input, builds the camera's share URL from the id and passes the request
 * to ApiResponseHandler with an anonymous callback. Results arrive later through that callback.
 * With a null callback, results and failures are dropped. No state besides the context is kept.
 */
package com.ellaren.domain.interactors;

import android.content.Context;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.SettingItem;
import com.fasterxml.jackson.databind.JsonNode;

import app.api2.ApiClient;
import app.api2.ApiResponseHandler;
import app.contract.PlayerContract;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Calls the camera-sharing endpoints and maps each response onto PlayerContract calls. Every
 * failure maps unauthorized to onUnauthorized(), missing permission to onNoPermission(), and
 * anything else to a per-call fallback.
 */
public class CameraShareInteractor {

    /**
     * Passed to every request; the no-argument constructor leaves it null.
     */
    private Context context = null;

    public CameraShareInteractor(){

    }

    public CameraShareInteractor(Context context){
        this.context = context;
    }

    public void shareCamera(int cameraId, final PlayerContract callback) {
        // An id of 0 means no camera; the call returns without invoking the callback.
        if (cameraId == 0) return;
        ApiResponseHandler.getWithCallback(context, "https://mobile-backend.example/api/mobile/cameras/" + cameraId + "/share", new ApiResponseHandler.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // Without a "chat" field hasChat stays false. A result that is not a JsonNode
                // still reaches onUsersLoaded, as an empty list with false.
                boolean hasChat = false;
                ArrayList<SettingItem> users = new ArrayList<>();
                if (result instanceof JsonNode) {
                    SettingItem settingItem;
                    JsonNode jsonNode = ((JsonNode) result);
                    JsonNode nodes = jsonNode.get("users");
                    if (jsonNode.has("chat")) hasChat = jsonNode.get("chat").asBoolean();
                    for (JsonNode child : nodes) {
                        settingItem = new SettingItem();
                        // Every item gets the camera-wide chat flag as its hidden value, not a
                        // per-user one.
                        settingItem.setHidden(hasChat);
                        // Missing fields fall back to defaults: {"id":7,"accepted":true} gives id
                        // 7, empty name and value, enabled true. A user without "accepted" is
                        // disabled.
                        settingItem.setId(child.has("id") ? child.get("id").asInt() : 0);
                        settingItem.setName(child.has("name") ? child.get("name").asText() : "");
                        settingItem.setValue(child.has("email") ? child.get("email").asText() : "");
                        settingItem.setEnabled(child.has("accepted") && child.get("accepted").asBoolean());
                        users.add(settingItem);
                    }
                }
                if (callback != null) callback.onUsersLoaded(users, hasChat);
            }

            @Override
            public void onFailure(Object result) {
                if (callback == null) return;
                // Checks run in order, so a result that is both unauthorized and lacking
                // permission reports only onUnauthorized.
                if(Utils.isUnauthorized(result)) {
                    callback.onUnauthorized();
                }
                else if(Utils.isNotHasPermission(result)) {
                    callback.onNoPermission();
                }
                else {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Deletes the share for the item's id. On success, the same item is passed back through
     * onUserRemoved.
     */
    public void removeShare(int cameraId, final SettingItem item, final PlayerContract callback) {
        if (item == null) return;
        // The item's id becomes the path segment after /share/.
        int userId = item.getId();
        ApiResponseHandler.request(context, "https://mobile-backend.example/api/mobile/cameras/" + cameraId + "/share/" + userId, null, ApiClient.HttpMethod.DELETE, new ApiResponseHandler.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) callback.onUserRemoved(item);
            }

            @Override
            public void onFailure(Object result) {
                if (callback == null) return;
                if(Utils.isUnauthorized(result)) {
                    callback.onUnauthorized();
                }
                else if(Utils.isNotHasPermission(result)) {
                    callback.onNoPermission();
                }
                else {
                    callback.onError();
                }
            }

        });
    }

    /**
     * Sends {"chat": hidden}. Success passes the same value to onChatSaved, and a generic failure
     * passes its opposite to onChatSaveFailed.
     */
    public void setChatAccess(int cameraId, final boolean hidden, final PlayerContract callback) {
        if (cameraId == 0) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("chat", hidden);
            ApiResponseHandler.request(context, "https://mobile-backend.example/api/mobile/cameras/" + cameraId + "/share", jsonObject, ApiClient.HttpMethod.PUT, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    if (callback != null) callback.onChatSaved(hidden);
                }

                @Override
                public void onFailure(Object result) {
                    if (callback == null) return;
                    if(Utils.isUnauthorized(result)) {
                        callback.onUnauthorized();
                    }
                    else if(Utils.isNotHasPermission(result)) {
                        callback.onNoPermission();
                    }
                    else {
                        // Reports the value before the change: a failed attempt to set true calls
                        // onChatSaveFailed(false), letting the caller restore its toggle.
                        callback.onChatSaveFailed(!hidden);
                    }
                }
            });
        } catch (Exception e) {
            // Reached when building the JSON body or issuing the request throws; reports the
            // previous value as in the generic failure path.
            callback.onChatSaveFailed(!hidden);
        }
    }

    public void inviteByEmail(int cameraId, final String email, final PlayerContract.ExtendedPlaybackCallback callback) {
        // An empty email returns silently with no callback.
        if (cameraId == 0 || email.isEmpty()) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", email);
            ApiResponseHandler.send(context, "https://mobile-backend.example/api/mobile/cameras/" + cameraId + "/share", jsonObject, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    SettingItem item = new SettingItem();
                    // The response's userId and accepted fields fill the item, with asInt(0) and
                    // asBoolean(false) covering non-numeric or non-boolean values; the name is
                    // left unset.
                    JsonNode jsonNode = ((JsonNode) result);
                    item.setId(jsonNode.get("userId").asInt(0));
                    item.setValue(email);
                    item.setEnabled(jsonNode.get("accepted").asBoolean(false));
                    if (callback != null) callback.onInvited(item);
                }

                @Override
                public void onFailure(Object result) {
                    // Failures are tried in order: unauthorized, no permission, email already
                    // shared, email registered in another whitelabel, then a generic error.
                    if (callback == null) return;
                    if(Utils.isUnauthorized(result)) {
                        callback.onUnauthorized();
                    }
                    else if(Utils.isNotHasPermission(result)) {
                        callback.onNoPermission();
                    }
                    else if(Utils.isEmailAlreadyRegister(result)) {
                        callback.onAlreadyShared();
                    }
                    else if(Utils.isEmailAlreadyRegisterOtherWhitelabel(result)){
                        callback.onOtherWhiteLabelEmail();
                    }
                    else {
                        callback.onError();
                    }
                }
            });
        } catch (Exception e) {
            callback.onError();
        }
    }

}
