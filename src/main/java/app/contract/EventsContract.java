package app.contract;

import com.ellaren.domain.model.ChatGroup;

import java.util.List;

/**
 * Outcome of loading the chat groups: onGroupsLoaded with the groups, onLoadFailed with a notice,
 * onUnauthorized when the session is gone.
 */
public interface EventsContract {
    void onUnauthorized();

    void onLoadFailed(String message);

    void onGroupsLoaded(List<ChatGroup> groups);

    /**
     * Outcome of marking a group read: onMarkedRead on success (or offline), onMarkReadFailed with
     * the error code, onUnauthorized when the session is gone.
     */
    interface EventCallback {
        void onUnauthorized();

        void onMarkReadFailed(String message, ChatGroup group);

        void onMarkedRead(ChatGroup group);
    }

    /**
     * Outcome of sending a message: onConnectivityChecked with whether a network is there (before
     * sending), onSent when sent, onSendFailed with the failed message's timestamp, onUnauthorized
     * when the session is gone.
     */
    interface DetailCallback {
        void onConnectivityChecked(boolean connected);

        void onUnauthorized();

        void onSendFailed(long timestamp);

        void onSent();
    }
}
