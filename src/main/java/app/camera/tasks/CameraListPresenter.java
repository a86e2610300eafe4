/*
 * Loads the user's recorded videos from the server and deletes single ones, keeping a local copy
 * of the list in step and reporting results to a ListContract view. Both actions first need a
 * stored user from TrialRepository. loadCameras hands the reply to listCallback, which parses it,
 * replaces every local entry and posts the new list on the UI thread. selectCamera removes the
 * local entry only once the server confirms the delete. Failures are sorted into unauthorized,
 * missing permission or a general error, and each is reported to the view when one is set.
 */
package app.camera.tasks;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.User;
import com.ellaren.domain.model.Video;
import com.ellaren.utils.LenientObjectMapper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import app.api.RecordApi;
import app.contract.ListContract;
import app.data.access.EntryRepository;
import app.data.access.TrialRepository;
import app.api2.ApiResponseHandler;

import java.util.ArrayList;

public class CameraListPresenter {
    private Activity activity;
    private ListContract view;

    public CameraListPresenter(Activity activity, ListContract view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * With no stored user the method returns without calling the view, so the list stays as it
     * was. Any exception from reading the user or starting the request is reported through
     * postToView.
     */
    public void loadCameras() {
        try {
            User user = TrialRepository.getTrial(activity);
            if (user == null) {
                return;
            }
            RecordApi.fetchMyRecords(activity, listCallback);
        } catch (Exception e) {
            // onError(null) signals a failure that has no response object.
            postToView(null);
        }
    }

    /**
     * Deletes the record on the server first, and the local entry only after success.
     * onVideoDeleted then receives the removed video.
     */
    public void selectCamera(final Video video) {
        try {
            User user = TrialRepository.getTrial(activity);
            if (user != null) {
                // A null video throws here, and the catch reports onError(null).
                RecordApi.deleteRecord(activity, String.valueOf(video.getId()), new ApiResponseHandler.ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        EntryRepository.deleteEntry(activity, video);
                        if (view != null) {
                            view.onVideoDeleted(video);
                        }
                    }

                    @Override
                    public void onFailure(Object result) {
                        // Unauthorized is tested before missing permission here, the reverse of
                        // listCallback.onFailure, so a response matching both ends in
                        // onUnauthorized.
                        if (Utils.isUnauthorized(result)) {
                            if (view != null) {
                                view.onUnauthorized();
                            }
                        } else if (Utils.isNotHasPermission(result)) {
                            if (view != null) {
                                view.onNoPermission();
                            }
                        } else {
                            if (view != null) {
                                view.onError(result);
                            }
                        }
                    }
                });
            } else {
                // A missing stored user is reported as onError(null) here, while loadCameras
                // returns without telling the view.
                if (view != null) {
                    view.onError(null);
                }
            }
        } catch (Exception e) {
            if (view != null) {
                view.onError(null);
            }
        }
    }

    /**
     * Runs onError on the UI thread; nothing is posted when there is no view.
     */
    private void postToView(final Object v) {
        if (view != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.onError(v);
                }
            });
        }
    }

    /**
     * Shared callback for loadCameras, created with the presenter so every fetch reuses the same
     * instance.
     */
    ApiResponseHandler.ApiCallback listCallback = new ApiResponseHandler.ApiCallback() {
        @Override
        public void onSuccess(Object result) {
            try {
                JsonNode node = (JsonNode) result;
                LenientObjectMapper mapper = new LenientObjectMapper();
                // Parsing happens before anything local is touched, so a reply that fails to map
                // to a Video list leaves the stored entries intact and ends in postToView(null).
                final ArrayList<Video> entries = mapper
                        .readValue(node.toString(), new TypeReference<ArrayList<Video>>() {
                        });
                // The stored list is replaced as a whole: every entry is removed, then the parsed
                // ones are saved, so videos gone from the server disappear locally. If saving
                // throws, the catch still reports an error.
                EntryRepository.deleteAllEntries(activity);
                EntryRepository.saveEntries(activity, entries);
                if (view != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setItems(entries);
                        }
                    });

                }
            } catch (Exception e) {
                postToView(null);
            }
        }

        @Override
        public void onFailure(final Object result) {
            if (view != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Permission is tested before unauthorized, so a response matching both
                        // ends in onNoPermission.
                        if (Utils.isNotHasPermission(result)) {
                            view.onNoPermission();
                        } else if (Utils.isUnauthorized(result)) {
                            view.onUnauthorized();
                        } else {
                            view.onError(result);
                        }
                    }
                });
            }
        }
    };
}
