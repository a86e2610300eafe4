package com.ellaren.domain.interactors;

import android.app.Activity;

import app.api.NewPasswordApi;
import app.api2.ApiResponseHandler;

public class LoginInteractor2 implements ApiResponseHandler.ApiCallback {

    private ResultCallback2 listener;


    /**
     * Sends a password reset for token with password as the new value.
     */
    public void resetPassword(Activity activity, ResultCallback2 resultCallback, String token, String password) {
        // Kept in a field because this object is itself the request callback, so each call
        // replaces the previous listener.
        listener = resultCallback;

        try {
            NewPasswordApi.resetPassword(activity, token, password, this);
        } catch (Exception e) {
            // A failure to send is reported as UNKNOW_ERROR through onFailure.
            if (listener != null) {
                listener.onFailure(ResponseCode.UNKNOW_ERROR);
            }
        }
    }


    @Override
    public void onSuccess(Object response) {

        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void onFailure(Object error) {
        if (listener != null) {
            listener.onFailure(error);
        }
    }
}
