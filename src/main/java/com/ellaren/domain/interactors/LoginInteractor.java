/*
 * Logs in through SessionApi with itself as the response callback. It parses the returned user,
 * starts the trial session, loads user data and reports to the LoginCallback on the activity's UI
 * thread. Email and password stay in fields, so login() with no arguments repeats the previous
 * credentials and onSuccess parses with the stored email.
 */
package com.ellaren.domain.interactors;

import android.app.Activity;

import app.api.SessionApi;
import app.api2.ApiResponseHandler;
import app.data.access.TrialRepository;

import com.ellaren.EllarenApplication;
import com.ellaren.domain.model.User;
import com.fasterxml.jackson.databind.JsonNode;

import org.json.JSONException;

public class LoginInteractor implements ApiResponseHandler.ApiCallback {

  private Activity activity;
  private String email;
  private String password;

  private LoginCallback callback;

  public LoginInteractor(Activity activity, LoginCallback callback) {
    this.callback = callback;
    this.activity = activity;
  }

  /**
   * Each outcome is posted to the UI thread, because API callbacks may arrive on another thread.
   */
  private void postResult(final Object result) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        callback.onFailure(result);
      }
    });
  }

  private void postUser(final User user) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        callback.onSuccess(user);
      }
    });
  }

  @Override
  public void onFailure(Object result) {
    postResult(result);
  }

  /**
   * Expects the email at params[0] and the password at params[1], both as Strings. A JSONException
   * from building the request is reported as failure code -1.
   */
  public void login(Object... params) {
    try {
      if (params.length > 0) {
        email = ((String) params[0]);
        password = ((String) params[1]);
      }
      SessionApi.login(activity, email, password, this);
    } catch (JSONException e) {
      postResult(-1);
    }
  }

  @Override
  public void onSuccess(Object result) {
    try {
      final User user = UserMapper.parseUser((JsonNode) result, email);
      if (user != null) {
        TrialRepository.startTrial(activity, user);
        // Both outcomes of the user-data load report success: the user is already stored as the
        // trial, so only the extra data may be missing.
        EllarenApplication.loadUserData(activity, true, new ApiResponseHandler.ApiCallback() {
          @Override
          public void onSuccess(Object result) {
            postUser(user);
          }

          @Override
          public void onFailure(Object result) {
            postUser(user);
          }
        });
      } else postResult(ResponseCode.UNKNOW_ERROR);
    } catch (Exception ignore) {
      // Any exception while parsing, including a result that is not a JsonNode, becomes
      // UNKNOW_ERROR.
      postResult(ResponseCode.UNKNOW_ERROR);
    }
  }
}
