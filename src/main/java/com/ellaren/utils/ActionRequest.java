/*
 * Fetches a personal-panic record and reports the outcome to an ActionListener through one of its
 * four callbacks. execute takes an Activity, a place JSON string and a uid in that order. It first
 * checks for a stored trial, then calls the API and sorts any failure into unauthorized, no
 * permission or a generic error.
 */
package com.ellaren.utils;

import android.app.Activity;

import app.api.PersonalPanicApi;
import app.api2.ApiResponseHandler;
import app.data.access.TrialRepository;
import com.ellaren.core.view.Utils;

public class ActionRequest {

    private ActionListener listener;

    public ActionRequest(ActionListener valueListener) {
        listener = valueListener;
    }

    public void execute(Object... params) {
        // Nothing happens, and no callback fires, when params is empty or no listener was given.
        if (params.length > 0 && listener != null) {
            Activity activity = (Activity) params[0];
            String placeJSONObject = (String) params[1];
            String personalPanicUid = (String) params[2];

            // With no trial stored for this activity, the API is never called and the listener
            // gets onError straight away.
            if (TrialRepository.getTrial(activity) == null) {
                listener.onError();
                return;
            }

            PersonalPanicApi.fetchPersonalPanic(activity, placeJSONObject, personalPanicUid, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onSuccess(Object object) {
                    listener.onSuccess();
                }

                @Override
                public void onFailure(Object object) {
                    if (listener == null) return;

                    // Unauthorized is tested before missing permission, so a failure that matches
                    // both reaches onUnauthorized.
                    if (Utils.isUnauthorized(object)) {
                        listener.onUnauthorized();
                    } else if (Utils.isNotHasPermission(object)) {
                        listener.onNoPermission();
                    } else {
                        listener.onError();
                    }
                }
            });
        }
    }

    public interface ActionListener {

        void onUnauthorized();

        void onNoPermission();

        void onSuccess();

        void onError();

    }

}
