/*
 * Sends profile changes for the stored user to the server and reports the outcome to a
 * ScreenContract view. Every public method does nothing when no view is set. Registration uses its
 * own callback, which parses the reply into a new user and stores it as the trial user. The other
 * update methods write the target user into the user field before sending and pass this presenter
 * as callback, so onSuccess merges the reply into whichever user the latest call read. Failures
 * from every request go through onFailure, which sorts them into specific view callbacks.
 */
package app.camera.tasks;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.UserMapper;
import com.ellaren.domain.model.User;
import com.fasterxml.jackson.databind.JsonNode;

import app.api.UserProfileApi;
import app.contract.ScreenContract;
import app.data.access.TrialRepository;
import app.api2.ApiResponseHandler;

import java.util.HashMap;

public class ProfilePresenter implements ApiResponseHandler.ApiCallback {
    private Activity activity;
    private ScreenContract view;
    private User user;

    public ProfilePresenter(Activity activity, ScreenContract view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * data is passed to the registration request as given. The view is checked only here, and the
     * later onError calls rely on the field keeping that value, since nothing shown reassigns it.
     */
    public void register(HashMap<String, Object> data) {
        if (view == null) {
            return;
        }
        try {
            UserProfileApi.finishRegistration(activity, data, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        // The stored user is read again after the request returns, and its email
                        // is passed to the parser. With no stored user, getEmail throws and the
                        // catch reports onError.
                        user = TrialRepository.getTrial(activity);
                        User user2 = UserMapper.parseUser((JsonNode) result, user.getEmail());
                        TrialRepository.startTrial(activity, user2);
                        if (view != null) {
                            view.onProfileSaved(user2);
                        }
                    } catch (Exception ex) {
                        view.onError();
                    }
                }

                @Override
                public void onFailure(Object result) {
                    // Registration failures share the presenter's own onFailure classification.
                    ProfilePresenter.this.onFailure(result);
                }
            });
        } catch (Exception ex) {
            view.onError();
        }
    }

    /**
     * Copies all seven flags onto the stored user and sends the whole user object, so fields not
     * set here go to the server with their stored values.
     */
    public void updateSettings(boolean pushAllEnable, boolean pushMovement, boolean pushStatus, boolean pushPanic, boolean pushChat, boolean pushNeural, boolean isSendLocation) {
        if (view == null) {
            return;
        }
        try {
            user = TrialRepository.getTrial(activity);
            if (user != null) {
                user.setPushAllEnable(pushAllEnable);
                user.setPushMovement(pushMovement);
                user.setPushStatus(pushStatus);
                user.setPushPanic(pushPanic);
                user.setPushChat(pushChat);
                user.setPushNeural(pushNeural);
                user.setAllowSendLocation(isSendLocation);
                UserProfileApi.updateUserProfile(activity, user, this);
            } else {
                // A missing stored user is reported at once, and no request is made.
                view.onError();
            }
        } catch (Exception e) {
            view.onError();
        }
    }

    public void setPushEnabled(boolean isActive) {
        if (view == null) {
            return;
        }
        try {
            user = TrialRepository.getTrial(activity);
            if (user != null) {
                // Only the location-sharing flag is changed. The other push flags keep their
                // stored values.
                user.setAllowSendLocation(isActive);
                UserProfileApi.updateUserProfile(activity, user, this);
            } else {
                view.onError();
            }
        } catch (Exception e) {
            view.onError();
        }
    }

    public void updateProfile(String nickname, String name, String email, String phone) {
        if (view == null) {
            return;
        }
        try {
            user = TrialRepository.getTrial(activity);
            if (user != null) {
                // The four fields are overwritten with the arguments exactly as given before the
                // full user is sent.
                user.setEmail(email);
                user.setNickname(nickname);
                user.setName(name);
                user.setPhone(phone);
                UserProfileApi.updateUserProfile(activity, user, this);
            } else {
                view.onError();
            }
        } catch (Exception e) {
            view.onError();
        }
    }

    public void changePassword(HashMap<String, Object> data) {
        if (view == null) {
            return;
        }
        try {
            // The map is sent as given. The success path merges the reply into the stored user.
            user = TrialRepository.getTrial(activity);
            UserProfileApi.updateUserFromMap(activity, data, this);
        } catch (Exception e) {
            view.onError();
        }
    }

    @Override
    public void onSuccess(Object result) {
        // With no view the reply is dropped without being merged into the user.
        if (view == null) {
            return;
        }
        try {
            JsonNode node = (JsonNode) result;
            // updateUser receives the user read by the method that started the request and returns
            // the merged user, which replaces the field and is shown to the view.
            user = UserMapper.updateUser(activity, node, user);
            view.onProfileSaved(user);

        } catch (Exception e) {
            view.onError();
        }
    }

    @Override
    public void onFailure(Object result) {
        if (view == null) {
            return;
        }
        // Order matters: unauthorized, then missing permission, then duplicate email (either
        // check), then duplicate phone. A response matching several takes only the first branch;
        // anything else goes to onError.
        if (Utils.isUnauthorized(result)) {
            view.onUnauthorized();
        } else if (Utils.isNotHasPermission(result)) {
            view.onNoPermission();
        } else if (Utils.isEmailAlreadyRegister(result) || Utils.isEmailAlreadyRegisterOtherWhitelabel(result)) {
            // User exist
            view.onEmailAlreadyRegistered();
        } else if (Utils.isPhoneAlreadyRegister(result)) {
            view.onPhoneAlreadyRegistered();
        } else {
            view.onError();
        }
    }
}
