/*
 * Fetches the notification schedule for a camera key and delivers it to a ScheduleListener as a
 * list of MotionAreaIdIgnore entries. loadSchedule checks for a stored user, sends the request and
 * parses the response. handleError turns request failures into unauthorized, missing-permission or
 * generic error callbacks.
 */
package com.ellaren.domain.interactors;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.MotionAreaIdIgnore;
import com.ellaren.domain.model.User;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import app.data.access.TrialRepository;
import app.api.NotificationScheduleApi;
import app.api2.ApiResponseHandler;

public class ScheduleInteractor {
    private Activity activity;
    private ScheduleListener listener;

    public ScheduleInteractor(Activity activity, ScheduleListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadSchedule(int cameraKey) {
        try {

            User userSession = TrialRepository.getTrial(activity);
            if (userSession == null) {
                if (listener != null) {
                    // Without a stored user the request is skipped, and onError receives an empty
                    // string rather than a response code.
                    listener.onError("");
                }
                return;
            }

            NotificationScheduleApi.fetchNotificationSchedule(activity, cameraKey, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onFailure(Object error) {
                    handleError(error);
                }

                @Override
                public void onSuccess(Object response) {
                    if (response instanceof JsonNode) {
                        JsonNode jsonNode = (JsonNode) response;
                        // The list may arrive wrapped under a schedule key or as the top-level
                        // node; both shapes are accepted.
                        if (jsonNode.has("schedule")) {
                            jsonNode = jsonNode.get("schedule");
                        }
                        JsonNode schedule = jsonNode;
                        // An empty node, a non-JSON response or a parse failure all fall through
                        // to onError(null) below.
                        if (schedule.size() != 0) {
                            try {

                                // A plain ObjectMapper with default settings builds the
                                // List<MotionAreaIdIgnore> from a collection type made by its type
                                // factory.
                                ObjectMapper objectMapper = new ObjectMapper();
                                List<MotionAreaIdIgnore> cameraSchedules = objectMapper.readValue(schedule.toString(),
                                        objectMapper.getTypeFactory().constructCollectionType(List.class, MotionAreaIdIgnore.class));
                                if (listener != null) {
                                    listener.onLoaded(cameraSchedules);
                                }
                                return;
                            } catch (IOException e) {

                            }
                        }
                    }

                    if (listener != null) {
                        listener.onError(null);
                    }
                }
            });

        } catch (Exception e) {
        }
    }




    /**
     * Unauthorized is checked before missing permission, so an error that matches both goes to
     * onUnauthorized.
     */
    public void handleError(Object error) {
        if (listener == null) return;
        if (Utils.isUnauthorized(error)) {
            listener.onUnauthorized();
        } else if (Utils.isNotHasPermission(error)) {
            listener.onNoPermission();
        } else {
            listener.onError(error);
        }
    }

    public interface ScheduleListener {
        void onUnauthorized();

        void onNoPermission();

        void onError(Object error);

        void onLoaded(List<MotionAreaIdIgnore> motionAreas);
    }
}
