/*
 * Notification history calls: a plain list, a filtered list whose query string is built from a
 * CameraSchedule, deleting or marking one entry by row key, and fetching the top entries. Delete
 * and mark use the same URL and body and differ only in HTTP method, DELETE versus POST.
 */
package app.api;

import android.content.Context;

import app.api2.ApiClient;
import app.api2.ApiResponseHandler;

import com.ellaren.domain.model.CameraSchedule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification history endpoints.
 */
public class NotificationHistoryApi {

    public static void fetchNotificationHistory(Context context, ApiResponseHandler.ApiCallback callback) {
        ApiResponseHandler.getWithCallback(context, "https://service.example/api/mobile/notification/history", callback);
    }

    /**
     * Each filter is added only when set: null strings, a camera id of 0 and moreItems false are
     * left out. Values are appended as given, without URL encoding.
     */
    public static void fetchNotificationHistoryByType(Context context, CameraSchedule schedule, boolean moreItems, ApiResponseHandler.ApiCallback callback) {
        StringBuilder endpoint = new StringBuilder();
        String type = schedule.getTypeNotification();
        int scheduleId = schedule.getCameraId();
        String start = schedule.getTimeStartUtc();
        String end = schedule.getTimeFinishUtc();

        if (type != null) {
            endpoint.append("typeNotification=").append(type);
        }
        if (start != null) {
            // "&" is added only when a parameter already precedes, so the query never starts with
            // a separator.
            if (endpoint.length() > 0) endpoint.append("&");
            endpoint.append("timeStart=").append(start);
        }
        if (end != null) {
            if (endpoint.length() > 0) endpoint.append("&");
            endpoint.append("timeFinish=").append(end);
        }
        // A camera id of 0 means no camera filter.
        if (scheduleId != 0) {
            if (endpoint.length() > 0) endpoint.append("&");
            endpoint.append("cameraId=").append(scheduleId);
        }
        if (moreItems) {
            if (endpoint.length() > 0) endpoint.append("&");
            endpoint.append("moreItems=true");
        }

        // For example, type "MOVE", camera id 3 and moreItems true give
        // .../historyType?typeNotification=MOVE&cameraId=3&moreItems=true. With no filters, no "?"
        // is added.
        String url = "https://service.example/api/mobile/notification/historyType" + (endpoint.length() > 0 ? "?" + endpoint.toString() : "");
        ApiResponseHandler.getWithCallback(context, url, callback);
    }

    public static void deleteNotificationHistory(Context context, String rowKey, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("rowKey", rowKey);
        // The row key goes in the body of a DELETE, not in the path.
        ApiResponseHandler.request(context, "https://service.example/api/mobile/notification/history", payload, ApiClient.HttpMethod.DELETE, callback);
    }

    public static void markNotificationHistory(Context context, String rowKey, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("rowKey", rowKey);
        // This uses the same URL and body as deleteNotificationHistory but with POST.
        ApiResponseHandler.request(context, "https://service.example/api/mobile/notification/history", payload, ApiClient.HttpMethod.POST, callback);
    }

    public static void fetchTopNotifications(Context context, String scheduleId, ApiResponseHandler.ApiCallback callback) {
        // scheduleId is appended as given as the last path segment.
        String endpoint = "https://service.example/api/mobile/notification/history/top/" + scheduleId;
        ApiResponseHandler.getWithCallback(context, endpoint, callback);
    }
}
