/*
 * Runs a signup in an AsyncTask and reports the resulting user or an error to a UserCallback on
 * the UI thread. doInBackground reads a parameter map and sends it, and the task itself is the
 * response callback. onSuccess parses and stores the user, reloads user data and then delivers the
 * user.
 */
package com.ellaren.domain.interactors;

import android.app.Activity;
import android.os.AsyncTask;

import com.ellaren.EllarenApplication;
import com.ellaren.domain.model.User;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

import app.data.access.TrialRepository;
import app.api.SignupApi;
import app.api2.ApiResponseHandler;

public class SignInTask extends AsyncTask<Object, Integer, Void> implements ApiResponseHandler.ApiCallback {

    private HashMap<String, Object> params;

    private Activity activity;
    private String email;
    private String password;
    private String name;
    private UserCallback listener;

    public SignInTask(Activity activity, UserCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }


    @Override
    protected Void doInBackground(Object... objects) {

        // With three or more arguments, they are only stored as name, email and password. The
        // request is sent only on the map path below.
        if (objects.length >= 3) {
            name = (String) objects[0];
            email = (String) objects[1];
            password = (String) objects[2];
        } else {
            params = (HashMap<String, Object>) objects[0];
            try {
                if (params != null) {
                    // The email kept here becomes the fallback email when the response is parsed.
                    email = params.containsKey("email") ? params.get("email").toString() : "";
                    name = params.containsKey("name") ? params.get("name").toString() : "";
                }
                SignupApi.signup(activity.getApplicationContext(), params, this);
            } catch (Exception e) {
                // A failure to send reports -1 as the error instead of a response code.
                deliverError(-1);
            }
        }
        return null;
    }

    private void deliverError(final Object error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(error);
            }
        });
    }


    @Override
    public void onFailure(Object error) {
        deliverError(error);
    }

    private void notifyUser(final User user) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(user);
            }
        });
    }

    @Override
    public void onSuccess(Object response) {
        final User user = UserMapper.parseUser((JsonNode) response, email);
        if (user != null) {
            try {
                TrialRepository.startTrial(activity, user);
                // The user is delivered whether the data reload succeeds or fails.
                EllarenApplication.loadUserData(activity, true, new ApiResponseHandler.ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        notifyUser(user);
                    }

                    @Override
                    public void onFailure(Object error) {
                        notifyUser(user);
                    }

                });
                return;
            } catch (Exception e) {

            }
        }
        // Reached when parsing returns null or storing throws; both report UNKNOW_ERROR.
        deliverError(ResponseCode.UNKNOW_ERROR);
    }
}
