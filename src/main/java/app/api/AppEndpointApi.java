package app.api;

import android.content.Context;

import app.api2.ApiClient;
import app.api2.ApiResponseHandler;

import com.ellaren.EllarenApplication;

/**
 * Application-level endpoints.
 */
public class AppEndpointApi {

    public static void fetchAppConfig(Context context, ApiResponseHandler.ApiCallback callback) {
        // The URL is read from EllarenApplication.CONFIG_URL when the call runs.
        ApiResponseHandler.getWithCallback(context, EllarenApplication.CONFIG_URL, callback);
    }

    public static void updateUserPreferences(Context context, ApiResponseHandler.ApiCallback callback) {
        // A PUT to EllarenApplication.ACCEPT_TERMS_URL with no payload argument.
        ApiResponseHandler.sendWithMethod(context, EllarenApplication.ACCEPT_TERMS_URL, ApiClient.HttpMethod.PUT, callback);
    }
}
