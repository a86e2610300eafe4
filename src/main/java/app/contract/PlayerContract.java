package app.contract;

import com.ellaren.domain.model.SettingItem;

import java.util.ArrayList;

/**
 * Outcomes of the camera sharing requests: onUsersLoaded with the users and the chat flag,
 * onUserRemoved with a removed user, onChatSaved with the chat flag saved, onChatSaveFailed when
 * saving it failed; onUnauthorized when unauthorized, onNoPermission without permission, onError
 * on any other error.
 */
public interface PlayerContract {
    void onUnauthorized();

    void onNoPermission();

    void onError();

    void onChatSaved(boolean enabled);

    void onChatSaveFailed(boolean enabled);

    void onUserRemoved(SettingItem item);

    void onUsersLoaded(ArrayList<SettingItem> items, boolean hasChat);

    /**
     * Outcome of an invite: onInvited with the invited user, onUnauthorized when unauthorized,
     * onNoPermission, onAlreadyShared (e-mail already shared), onOtherWhiteLabelEmail (e-mail of
     * another white-label), onError on any other error.
     */
    interface ExtendedPlaybackCallback {
        void onInvited(SettingItem item);

        void onUnauthorized();

        void onNoPermission();

        void onAlreadyShared();

        void onOtherWhiteLabelEmail();

        void onError();
    }

    /**
     * A tap on a row's remove button, by position.
     */
    interface ProgressCallback {
        void onRemoveClick(int position);
    }

    /**
     * The user of the row whose remove button was tapped.
     */
    interface VideoCallback {
        void onRemoveRequested(SettingItem item);
    }
}
