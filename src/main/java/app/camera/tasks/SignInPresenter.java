/*
 * Sends a password change for the stored user, with the previous and the new password, and reports
 * the outcome to a NavigationListener. The reply's nested user object is merged into the stored
 * user through UserMapper before onSuccess is called. Server failures become onUnauthorized, or
 * onError with the response's message. Local failures become onError with an empty string.
 */
package app.camera.tasks;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.UserMapper;
import com.ellaren.domain.model.User;
import com.fasterxml.jackson.databind.JsonNode;

import app.api.UserProfileApi;
import app.contract.NavigationListener;
import app.data.access.TrialRepository;
import app.api2.ApiResponseHandler;

public class SignInPresenter {
    private Activity activity;
    private NavigationListener callback;

    public SignInPresenter(Activity activity, NavigationListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void signIn(String previousPassword, String newPassword) {
        try {
            User user = TrialRepository.getTrial(activity);
            if (user != null) {
                UserProfileApi.changePassword(activity, previousPassword, newPassword, new ApiResponseHandler.ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            JsonNode root = (JsonNode) result;
                            // The merge uses only the nested user node of the reply. Its return
                            // value is discarded, so the presenter keeps no user of its own.
                            JsonNode userInfo = root.get("user");
                            UserMapper.updateUser(activity, userInfo, user);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } catch (Exception e) {
                            // An empty string passed to onError means failure with no server
                            // message. It is used alike for parse errors, a missing stored user
                            // and thrown exceptions.
                            if (callback != null) {
                                callback.onError("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object result) {
                        if (callback == null) {
                            return;
                        }
                        // Only unauthorized gets its own callback. Permission and all other
                        // failures are passed on as message text.
                        if (Utils.isUnauthorized(result)) {
                            callback.onUnauthorized();
                        } else {
                            callback.onError(Utils.getMessageString(result));
                        }
                    }
                });
            } else {
                // Without a stored user no request is sent.
                if (callback != null) {
                    callback.onError("");
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError("");
            }
        }
    }
}
