package app.contract;

import com.ellaren.domain.model.User;

/**
 * Outcome of a profile request: showDetails with the user, showScreen when unauthorized, refresh
 * without permission, retry when the e-mail is taken, dismiss when the phone is taken, hideScreen on
 * any other error.
 */
public interface ScreenContract {
    void showScreen();

    void hideScreen();

    void refresh();

    void retry();

    void showDetails(User user);

    void dismiss();
}
