package app.contract;

import com.ellaren.domain.model.User;

/**
 * Outcome of a profile request: onProfileSaved with the user, onUnauthorized when unauthorized,
 * onNoPermission without permission, onEmailAlreadyRegistered when the e-mail is taken,
 * onPhoneAlreadyRegistered when the phone is taken, onError on any other error.
 */
public interface ScreenContract {
    void onUnauthorized();

    void onError();

    void onNoPermission();

    void onEmailAlreadyRegistered();

    void onProfileSaved(User user);

    void onPhoneAlreadyRegistered();
}
