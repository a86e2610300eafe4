/*
 * Publishing a camera starts in the constructor, which keeps the device password before the
 * request changes it. A successful publish copies the server id, plan and password into the
 * camera, marks it P2P and owned, and hands it to CameraProbe together with the old password. If
 * the probe connects, the camera is saved locally, registered with CameraPlayer and re-read by id
 * for onContentLoaded. If it does not, the old password is restored and ERROR_NOT_CREATED is
 * reported. Errors end on the UI thread as onUnauthorized or onContentError.
 */
package app.tasks;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.ResponseCode;
import com.ellaren.domain.interactors.CameraBrand;
import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;
import com.fasterxml.jackson.databind.JsonNode;
import com.alvobex.player.CameraPlayer;
import com.zowee.CameraProbe;

import java.util.Locale;

import app.callback3.CameraActionCallback;
import app.api.CameraApi;
import app.api2.ApiResponseHandler;
import app.contract.ContentContract;
import app.data.access.ItemRepository;
import app.device.DeviceCode;
import app.device.DeviceCodeParser;

public class CameraCreator {

    private ContentContract view;
    private Activity activity;
    private Camera2 camera;
    /**
     * The password from before publishing: the probe uses it to connect, and it is put back on the
     * camera when the probe fails.
     */
    private String originalPass;
    /**
     * Written on the probe callback thread and read in the UI runnable posted right after, so it
     * holds the result of that one save.
     */
    private boolean created;

    public CameraCreator(Activity activity, Camera2 camera, ContentContract listener) {
        this.view = listener;
        this.activity = activity;
        this.camera = camera;
        this.originalPass = camera.getDevicePassword();
        createCamera();
    }

    private void showMessageError(Object response) {
        // The message text is read before posting; unauthorized responses skip it and go to
        // onUnauthorized.
        final String message = Utils.getMessageString(response);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (Utils.isUnauthorized(response)) {
                    view.onUnauthorized();
                } else {
                    String msg = activity.getResources().getString(R.string.error_title);
                    // The permission text replaces error_title when the message equals the
                    // upper-cased publish refusal, or when it contains the NO_HAS_PERMISSION code.
                    // The first match therefore needs the message already in upper case.
                    if (message.equals("User can't publish camera".toUpperCase(Locale.ROOT)) ||
                            message.contains(ResponseCode.NO_HAS_PERMISSION.toString())) {
                        msg = activity.getResources().getString(R.string.easycam_msg_not_permission);
                    }
                    view.onContentError(msg);
                }
            }
        });
    }

    private void showException(Exception ex) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A thrown exception always shows only the generic error title.
                view.onContentError(activity.getResources().getString(R.string.error_title));
            }
        });
    }

    private void createCamera() {
        try {
            CameraApi.publishCamera(activity, camera, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onFailure(Object response) {
                    showMessageError(response);
                }

                @Override
                public void onSuccess(Object response) {
                    JsonNode responseNode = (JsonNode) response;
                    final int id = responseNode.get("id").asInt();
                    camera.setRemoteId(id);
                    // Missing fields fall back to defaults: plan "aovivo" and password "admin".
                    String plan = responseNode.has("plan") ? responseNode.get("plan").asText() : "aovivo";
                    camera.setPlan(plan);
                    String password = responseNode.has("p2p_pass") ? responseNode.get("p2p_pass").asText() : "admin";
                    camera.setIsP2P(true);
                    camera.setIsOwner(true);
                    camera.setHasDownload(true);
                    camera.setDevicePassword(password);
                    // The factory is overwritten only when the stream name parses as a device
                    // code; otherwise it keeps its prior value.
                    DeviceCode code = DeviceCodeParser.parse(camera.getStreamName());
                    if (code != null)
                        camera.setFactory(CameraBrand.INTELBRAS_IC3.toString());
                    CameraProbe responder = new CameraProbe();
                    // At this point the camera already carries the new password, while
                    // originalPass is passed alongside it.
                    responder.connectPlayer(camera, originalPass, new CameraActionCallback() {
                        @Override
                        public void onSuccess(Camera2 response) {
                            created = ItemRepository.saveItem(activity, camera);

                            CameraPlayer player = new CameraPlayer();
                            player.prepareStream(camera.getStreamName(), true);
                            player.registerCamera(camera.getTitle(), camera.getStreamName(),
                                    camera.getDeviceLogin(), camera.getDevicePassword());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed local save reports error_title even though the
                                    // server publish succeeded. On success the view gets the copy
                                    // re-read by remote id, not this object.
                                    if (created)
                                        view.onContentLoaded(ItemRepository.getItemById(activity, id));
                                    else
                                        view.onContentError(activity.getResources().getString(R.string.error_title));
                                }
                            });
                        }

                        // on failure the camera gets back the password it had before publishing
                        @Override
                        public void onError() {
                            camera.setDevicePassword(originalPass);
                            // Both probe failures pass the ERROR_NOT_CREATED code through
                            // showMessageError. Its unauthorized check and text match therefore
                            // run on that code instead of a server reply.
                            showMessageError(ResponseCode.ERROR_NOT_CREATED);
                        }

                        @Override
                        public void onDeviceOffline() {
                            camera.setDevicePassword(originalPass);
                            showMessageError(ResponseCode.ERROR_NOT_CREATED);
                        }
                    });

                }
            });
        } catch (Exception ex) {
            showException(ex);
        }
    }

}
