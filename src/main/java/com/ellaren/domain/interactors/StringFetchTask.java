/*
 * Sends a password recovery request for the first task argument from an AsyncTask. The task acts
 * as its own response callback and passes success or failure to a LoadCallback on the UI thread.
 */
package com.ellaren.domain.interactors;

import android.app.Activity;
import android.os.AsyncTask;

import app.api.PasswordRecoveryApi;
import app.api2.ApiResponseHandler;

public class StringFetchTask extends AsyncTask<Object, Integer, Void> implements ApiResponseHandler.ApiCallback {

    private Activity activity;
    private LoadCallback listener;
    private String query;

    public StringFetchTask(Activity activity, LoadCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }


    @Override
    protected Void doInBackground(Object... objects) {
        // The first argument must be a String, since it is cast without a check.
        query = (String) objects[0];
        try {
            PasswordRecoveryApi.requestPasswordRecovery(activity.getApplicationContext(), query, this);
        } catch (Exception e) {
            // A failure to send goes through the same onFailure path with a null error.
            onFailure(null);
        }
        return null;
    }

    @Override
    public void onFailure(final Object error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    @Override
    public void onSuccess(Object response) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onComplete();
            }
        });
    }
}
