package com.ellaren.domain.interactors;

import com.ellaren.domain.model.NotificationHistory;

import java.util.Date;
import java.util.List;

/**
 * Callbacks for loading and selecting cameras. CameraEventCallback reports camera and date changes
 * separately.
 */
public interface CameraListCallback {

    interface CameraEventCallback {
        void onCameraChanged(NotificationHistory notificationHistory);

        void onDateChanged(Date date);
    }

    void onStart();

    void onError(Object result);

    void onCount(int result);

    void onCameraSelected(NotificationHistory notificationHistory);

    void onFailure(Object result);

    void onCamerasLoaded(List<NotificationHistory> result, boolean hasFavorite);

}
