/*
 * Fetches a camera's permissions from the server, writes group, download and timeline flags and
 * possibly a stream URL onto the Camera2 it was given, then hands that object to the listener.
 * loadSettings copies three flags from the camera into fields. The API callback reads those fields
 * on the UI thread to decide the result. On a missing-permission error, notifyError uses
 * sharedGroup to choose between deleting the camera locally and rebuilding the list, or delivering
 * the settings anyway. When no trial user is stored, no request is made and no callback fires.
 */
package app.tasks;

import android.app.Activity;

import app.api.UserAccessApi;
import app.api2.ApiResponseHandler.ApiCallback;
import app.camera.tasks.CameraListLoader;
import app.data.access.ItemRepository;
import app.data.access.TrialRepository;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.User;
import com.fasterxml.jackson.databind.JsonNode;

public class CameraPermissionsTask {

    public interface CameraSettingsListener {

        void onSettingsLoaded(Camera2 camera);

        void onError(Object error);
    }

    private CameraSettingsListener callback;

    /**
     * Copied from the camera's isOwner value; when true, permission errors still deliver the
     * settings instead of deleting the camera.
     */
    private boolean sharedGroup = false;

    /**
     * Holds the camera's isPublicCamera value, not an account role; if this or either other flag
     * is true, download and timeline are both granted.
     */
    private boolean adminUser = false;

    private boolean limitedUser = false;

    private Activity activity;

    /**
     * The camera passed as params[0]; it is changed in place and returned through the listener.
     */
    private Camera2 settings;

    public CameraPermissionsTask(Activity activity, CameraSettingsListener callback) {

        this.callback = callback;

        this.activity = activity;
    }

    public void loadSettings(Object... params) {

        User profile = TrialRepository.getTrial(activity);

        if (profile == null) {
            return;
        }

        // Stays 0 when no params are passed, so the request is made for id 0.
        int cameraId = 0;

        if (params.length > 0) {

            settings = (Camera2) params[0];

            cameraId = settings.getRemoteId();

            adminUser = settings.isPublicCamera();

            limitedUser = settings.isAllowEmbed();

            sharedGroup = settings.isOwner();
        }

        try {
            UserAccessApi.fetchCameraPermission(activity, cameraId, new ApiCallback() {

                @Override
                public void onFailure(final Object error) {

                    // Missing-permission errors go through notifyError, which may delete the
                    // camera; other errors reach the listener directly, without being posted to
                    // the UI thread.
                    if (Utils.isNotHasPermission(error)) {
                        notifyError(error);
                    } else {
                        callback.onError(error);
                    }
                }

                @Override
                public void onSuccess(final Object response) {

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            JsonNode data = (JsonNode) response;

                            // A missing hasGroup key counts as false.
                            boolean hasGroup = (data.has("hasGroup") && data.get("hasGroup").asBoolean());

                            boolean hasDownload = false;

                            boolean hasTimeline = false;

                            // Example: for an owned camera, download and timeline become true even
                            // if the permissions object denies them; otherwise each flag needs its
                            // key present and true.
                            if (sharedGroup || adminUser || limitedUser) {

                                hasDownload = hasTimeline = true;

                            } else {

                                if (data.has("permissions")) {

                                    JsonNode permissions = data.get("permissions");

                                    hasTimeline = (permissions.has("can_see_camera_timeline") && permissions.get("can_see_camera_timeline").asBoolean());

                                    hasDownload = (permissions.has("can_see_camera_download") && permissions.get("can_see_camera_download").asBoolean());
                                }
                            }

                            // These factories keep their own stream URL
                            if (data.has("stream_url")) {

                                if (!settings.getFactory().equals("ZOWEE") && !settings.getFactory().equals("INTELBRAS")) {
                                    settings.setStreamUrl(data.get("stream_url").asText());
                                }
                            }

                            settings.setHasGroup(hasGroup);

                            settings.setHasDownload(hasDownload);

                            settings.setHasTimeline(hasTimeline);

                            callback.onSettingsLoaded(settings);
                        }
                    });

                }
            });

        } catch (Exception e) {

            // An exception while starting the request is handled like a permission error, with no
            // error object.
            notifyError(null);
        }

    }

    private void notifyError(final Object error) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Owners keep the camera and get back the settings as passed in, without fresh
                // flags.
                if (!sharedGroup) {

                    // The camera is removed before the list is rebuilt, so the rebuild reflects
                    // the deletion.
                    ItemRepository.deleteItem(activity, settings);

                    CameraListLoader.buildCameraList(activity);

                    callback.onError(error);
                } else {

                    callback.onSettingsLoaded(settings);
                }

            }
        });
    }
}
