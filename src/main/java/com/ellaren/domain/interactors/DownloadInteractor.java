/*
 * Sends a download request for one item from the constructor, but only when a user is stored, and
 * reports the result to a DownloadListener. Creating the object is the call itself, and the item
 * number is appended to the request path. A success only triggers onComplete. A failure is mapped
 * to unauthorized, missing permission or a generic error.
 */
package com.ellaren.domain.interactors;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.User;

import app.data.access.TrialRepository;
import app.api2.ApiResponseHandler;

public class DownloadInteractor {

    public DownloadInteractor(Activity activity, int downloadItem, final DownloadListener listener) {
        User trial = TrialRepository.getTrial(activity);
        if (trial != null) {

            ApiResponseHandler.getWithCallback(activity, "https://api.example/api/mobile/inform/download/" + downloadItem, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onFailure(Object error) {
                    if (listener == null) return;
                    if (Utils.isUnauthorized(error)) {
                        listener.onUnauthorized();
                    } else if (Utils.getMessageString(error).equals(ResponseCode.NO_HAS_PERMISSION.toString())) {
                        listener.onNoPermission();
                    } else {
                        listener.onError(error);
                    }
                }

                @Override
                public void onSuccess(Object response) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });

        } else {
            listener.onError(null);
        }
    }

    public interface DownloadListener {
        public void onUnauthorized();

        public void onError(Object error);

        public void onNoPermission();

        void onComplete();
    }
}
