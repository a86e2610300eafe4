/*
 * Wraps phone signup and phone confirmation requests and routes each outcome to a view callback
 * object. fetchNearby and fetchWithParams both send a signup with a name and optional coordinates.
 * They differ only in how the coordinates arrive and which success callback they call.
 * downloadSchedule confirms and then stores the returned user. All failures, including a
 * JSONException while building a request, go through dispatch.
 */
package com.ellaren.domain.interactors;

import android.content.Context;
import android.location.Location;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.User;
import com.fasterxml.jackson.databind.JsonNode;

import org.json.JSONException;

import app.data.access.TrialRepository;
import app.api.PhoneAuthApi;
import app.contract.BaseListener;
import app.api2.ApiResponseHandler;

public class LocationInteractor {

    public void fetchNearby(final Context context, String name, Location location, final VideoView view) {
        try {
            // Boxed Doubles let a missing location pass null for both coordinates.
            Double latitude = null;
            Double longitude = null;
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            PhoneAuthApi.signupWithPhone(context, name, latitude, longitude, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onFailure(Object error) {
                    dispatch(error, view);

                }

                @Override
                public void onSuccess(Object response) {
                    // Success only calls onDismiss; the response body is not read.
                    view.onDismiss();
                }
            });
        } catch (JSONException e) {
            dispatch(null, view);
        }
    }

    /**
     * Coordinates are passed through unchanged and may be of any type. Success calls onPlay on the
     * controls view.
     */
    public void fetchWithParams(Context context, String name, Object latitude, Object longitude, final VideoView.VideoControlsView view) {
        try {
            PhoneAuthApi.signupWithPhone(context, name, latitude, longitude, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onFailure(Object error) {
                    dispatch(error, view);
                }

                @Override
                public void onSuccess(Object response) {
                    view.onPlay();
                }
            });
        } catch (JSONException e) {
            dispatch(null, view);
        }

    }

    public void downloadSchedule(final Context context, String name, String email, final VideoView.VideoControlsView view) {
        try {
            PhoneAuthApi.confirmPhone(context, name, email, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    try {
                        // Renewed before parsing; if storing fails or anything throws, the view
                        // gets onError(null).
                        TrialRepository.renewTrial(context);
                        // The fallback email is empty, so parseUser puts in an empty string when
                        // the response's email is judged empty.
                        User user = UserMapper.parseUser((JsonNode) response, "");
                        if (TrialRepository.startTrial(context, user)) {
                            view.onPause();
                        } else {
                            view.onError(null);
                        }
                    } catch (Exception e) {
                        view.onError(null);
                    }
                }

                @Override
                public void onFailure(Object error) {
                    dispatch(error, view);
                }
            });
        } catch (JSONException e) {
            dispatch(null, view);
        }
    }

    /**
     * Unauthorized errors go to onUnauthorized, missing permission to onNoPermission, and the rest,
     * including a null error from a failed request build, to onError.
     */
    private void dispatch(Object error, BaseListener listener) {
        // The listener must be non-null because it is called without a check. Both view types are
        // handled here as BaseListener.
        if (Utils.isUnauthorized(error)) {
            listener.onUnauthorized();
        } else if (Utils.isNotHasPermission(error)) {
            listener.onNoPermission();
        } else {
            listener.onError(error);
        }
    }
}
