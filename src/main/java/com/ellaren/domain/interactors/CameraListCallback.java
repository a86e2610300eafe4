package com.ellaren.domain.interactors;

import com.ellaren.domain.model.NotificationHistory;

import java.util.Date;
import java.util.List;

/**
 * Callbacks for loading notification history and for its changes. CameraEventCallback reports a tap
 * on an item and a request for the next page separately.
 */
public interface CameraListCallback {

    interface CameraEventCallback {
        void onNotificationClicked(NotificationHistory notificationHistory);

        void onLoadMore(Date date);
    }

    void onNotLoggedIn();

    void onError(Object result);

    void onNotificationDeleted(int position);

    void onNotificationRead(NotificationHistory notificationHistory);

    void onFailure(Object result);

    void onHistoryLoaded(List<NotificationHistory> result, boolean clearAll);

}
