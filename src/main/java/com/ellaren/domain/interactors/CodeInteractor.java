/*
 * Submits a numeric code with a comment through the feedback API and reports the outcome to a
 * SuccessCallback. On success it clears the stored user's survey-availability flag and saves the
 * user back before it forwards the response. On failure it sorts errors into unauthorized, missing
 * permission or a generic error.
 */
package com.ellaren.domain.interactors;

import android.content.Context;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.User;

import app.data.access.TrialRepository;
import app.api.FeedbackApi;
import app.api2.ApiResponseHandler;
import app.camera.tasks.SuccessCallback;

public class CodeInteractor {
    public void sendCode(final Context context, int code, String comment, final SuccessCallback callback) {
        try {
            FeedbackApi.submitFeedback(context, code, comment, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    // This runs before callback.onSuccess, so listeners that read the stored user
                    // already see the flag cleared.
                    User trial = TrialRepository.getTrial(context);
                    trial.setNpsSurveyAvailable(false);
                    TrialRepository.startTrial(context, trial);

                    callback.onSuccess(response);
                }

                @Override
                public void onFailure(Object error) {
                    if (Utils.isUnauthorized(error)) {
                        callback.onUnauthorized();
                    } else if (Utils.isNotHasPermission(error)) {
                        callback.onNoPermission();
                    } else {
                        callback.onError(error);
                    }
                }
            });
        } catch (Exception e) {
            // If the call throws while the request is being made, the callback gets
            // ERROR_NOT_CREATED through onError.
            callback.onError(ResponseCode.ERROR_NOT_CREATED);
        }
    }
}
