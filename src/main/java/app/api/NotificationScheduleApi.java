/*
 * Fetches the notification schedule for one camera with a GET to a URL ending in its id, so 5
 * gives .../notification-schedule/5.
 */
package app.api;

import android.content.Context;

import app.api2.ApiResponseHandler;

/**
 * Notification schedule endpoints.
 */
public class NotificationScheduleApi {

    public static void fetchNotificationSchedule(Context context, int cameraId, ApiResponseHandler.ApiCallback callback) {
        String endpoint = "https://service.example/api/mobile/notification-schedule/" + cameraId;
        ApiResponseHandler.getWithCallback(context, endpoint, callback);
    }
}
