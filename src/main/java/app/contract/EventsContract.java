package app.contract;

import com.ellaren.domain.model.ChatGroup;

import java.util.List;

/**
 * Outcome of loading the chat groups: showEvents with the groups, showMessage with a notice,
 * showLoading when the session is gone.
 */
public interface EventsContract {
    void showLoading();

    void showMessage(String message);

    void showEvents(List<ChatGroup> events);

    /**
     * Outcome of marking a group read: onEventSelected on success (or offline), onEventUpdated with
     * the error code, onDone when the session is gone.
     */
    interface EventCallback {
        void onDone();

        void onEventUpdated(String message, ChatGroup group);

        void onEventSelected(ChatGroup group);
    }

    /**
     * Outcome of sending a message: setEnabledState with whether a network is there (before
     * sending), onSaved when sent, onTimestamp with the failed message's timestamp, onDone when the
     * session is gone.
     */
    interface DetailCallback {
        void setEnabledState(boolean connected);

        void onDone();

        void onTimestamp(long timestamp);

        void onSaved();
    }
}
