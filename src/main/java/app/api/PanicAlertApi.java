/*
 * Sends a panic alert through ApiResponseHandler.send to a URL keyed by panicId.
 */
package app.api;

import android.content.Context;

import app.api2.ApiResponseHandler;

/**
 * Panic alert endpoints.
 */
public class PanicAlertApi {

    public static void sendPanicAlert(Context context, int panicId, String type, String details, ApiResponseHandler.ApiCallback callback) {
        String endpoint = "https://service.example/api/mobile/panicAlert/" + panicId;
        // The payload argument is null, so only the URL carries data.
        ApiResponseHandler.send(context, endpoint, null, callback);
    }
}
