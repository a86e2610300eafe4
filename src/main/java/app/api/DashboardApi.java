/*
 * Fetches the dashboard list with a GET and hands the response to the caller's callback.
 */
package app.api;

import android.content.Context;

import app.api2.ApiResponseHandler;

/**
 * Dashboard endpoints.
 */
public class DashboardApi {

    public static void fetchDashboards(Context context, ApiResponseHandler.ApiCallback callback) {
        ApiResponseHandler.getWithCallback(context, "https://service.example/api/mobile/dashboards/", callback);
    }
}
