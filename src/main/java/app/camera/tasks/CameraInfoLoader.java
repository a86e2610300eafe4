/*
 * Loads one camera's details and its detection timeline for a SubmitListener. loadCamera first
 * requires a stored trial user, then calls RecordApi; on success it copies fields from the
 * "camera" JSON object into a Camera2, marks the camera as owned when the response's userId
 * matches the trial user, parses "metadata" into a DetectionTimeline and calls onCameraInfoLoaded.
 * Failures are sorted into unauthorized, no-permission and general errors. The trial user is kept
 * in a field because the asynchronous success callback reads it.
 */
package app.camera.tasks;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.DetectionTimeline;
import com.ellaren.domain.model.User;
import com.fasterxml.jackson.databind.JsonNode;

import app.api.RecordApi;
import app.api2.ApiResponseHandler;
import app.contract.SubmitListener;
import app.data.access.TrialRepository;

import org.json.JSONObject;

public class CameraInfoLoader {

    private SubmitListener callback;
    private Activity activity;
    /**
     * Set by loadCamera before the request starts and read by the success callback for the
     * ownership check; a later loadCamera call replaces it.
     */
    private User camera;

    public CameraInfoLoader(Activity activity, SubmitListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Without a trial user, or on a synchronous exception, onError(null) is called and no
     * request is sent.
     */
    public void loadCamera(int cameraId) {
        try {
            camera = TrialRepository.getTrial(activity);

            if (camera == null) {
                if (callback != null) {
                    callback.onError(null);
                }
                return;
            }

            RecordApi.fetchTimelapseMetadata(activity, cameraId, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (callback != null) {
                        JsonNode node = (JsonNode) data;
                        DetectionTimeline timeline = null;
                        Camera2 item = new Camera2();

                        // Without a "camera" object the item is still passed on exactly as new
                        // Camera2() built it, and isOwner is never set.
                        if (node.has("camera")) {
                            JsonNode deviceNode = node.get("camera");

                            // Each field falls back to a default when its key is absent: 0 for the
                            // id, false for isp2p and an empty string for the text fields.
                            item.setRemoteId(deviceNode.has("id") ? deviceNode.get("id").asInt() : 0);
                            item.setStreamName(deviceNode.has("streamName") ? deviceNode.get("streamName").asText() : "");
                            item.setTitle(deviceNode.has("title") ? deviceNode.get("title").asText() : "");
                            item.setPlan(deviceNode.has("planSlug") ? deviceNode.get("planSlug").asText() : "");
                            item.setIsP2P(deviceNode.has("isp2p") && deviceNode.get("isp2p").asBoolean());
                            item.setFactory(deviceNode.has("factory") ? deviceNode.get("factory").asText() : "");
                            item.setDeviceLogin(deviceNode.has("p2pLogin") ? deviceNode.get("p2pLogin").asText() : "");
                            item.setDevicePassword(deviceNode.has("p2pPass") ? deviceNode.get("p2pPass").asText() : "");
                            item.setStreamUrl(deviceNode.has("streamURL") ? deviceNode.get("streamURL").asText() : "");
                            item.setWebrtcData(deviceNode.has("webRTCData") ? deviceNode.get("webRTCData").asText() : "");

                            boolean ownerFlag = false;

                            try {
                                // userId is read from the top-level node, not from the camera
                                // object; e.g. userId 42 and a trial user whose getUserId() is 42
                                // set isOwner true, while any other value or a read error leaves
                                // it false.
                                if (node.has("userId")) {
                                    int ownerId = node.get("userId").asInt();
                                    ownerFlag = camera.getUserId() == ownerId;
                                }
                            } catch (Exception ignored) {
                            }

                            item.setIsOwner(ownerFlag);
                        }

                        // A missing or unparsable "metadata" leaves timeline null.
                        // onCameraInfoLoaded is still called with the item.
                        try {
                            // Jackson's get returns null for an absent key, so toString then
                            // throws and the catch leaves timeline null.
                            JSONObject json = new JSONObject(node.get("metadata").toString());
                            timeline = new DetectionTimeline(json);
                        } catch (Exception ignored) {
                        }

                        callback.onCameraInfoLoaded(timeline, item);
                    }
                }

                @Override
                public void onFailure(Object error) {
                    // Unauthorized calls onUnauthorized and no permission calls onNoPermission. Any
                    // other error is passed to onError.
                    if (Utils.isUnauthorized(error)) {
                        if (callback != null) {
                            callback.onUnauthorized();
                        }
                    } else if (Utils.isNotHasPermission(error)) {
                        if (callback != null) {
                            callback.onNoPermission();
                        }
                    } else if (callback != null) {
                        callback.onError(error);
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions raised while reading the trial user or starting
            // fetchTimelapseMetadata, and reports onError(null) just as the missing-user case
            // does.
            if (callback != null) {
                callback.onError(null);
            }
        }
    }

}
