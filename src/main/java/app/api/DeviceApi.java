/*
 * Registers this device and its push token. registerDevice picks a device id, checks the inputs,
 * builds the body, then runs the request in RegisterDeviceTask so it happens off the calling
 * thread. The callback gets either an early failure from the checks or whatever
 * ApiResponseHandler.request reports.
 */
package app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import app.api2.ApiClient;
import app.api2.ApiResponseHandler;

import com.ellaren.core.view.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device registration endpoints.
 */
public class DeviceApi {

    public static void registerDevice(Context context, String token, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = new JSONObject();
        String deviceId = null;
        try {
            // ANDROID_ID is preferred, and Build.SERIAL replaces it only when it comes back empty.
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (Utils.validateStringEmpty(deviceId)) {
                deviceId = Build.SERIAL;
            }
            boolean tokenEmpty = Utils.validateStringEmpty(token);
            boolean deviceIdEmpty = Utils.validateStringEmpty(deviceId);
            // If either the token or the device id is empty, no request is made, and the callback,
            // if given, gets a message saying which one was empty.
            if (tokenEmpty || deviceIdEmpty) {
                if (callback != null) {
                    callback.onFailure("Error to verify inconsistency\nidCel empty= " + deviceIdEmpty + "\nfcmToken empty= " + tokenEmpty);
                }
                return;
            }
        } catch (Exception e) {
            // Any exception in the lookup or the checks falls back to Build.SERIAL and goes on to
            // send, skipping the empty-token check.
            deviceId = Build.SERIAL;
        }

        String model = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;

        payload.put("id", deviceId);
        payload.put("firebaseToken", token);
        payload.put("model", model);
        payload.put("os", "Android");
        payload.put("osVersion", osVersion);

        // The params order must match the casts in doInBackground: context, URL, method, payload.
        new RegisterDeviceTask(callback).execute(context, "https://service.example/api/mobile/users/devices", ApiClient.HttpMethod.POST, payload);
    }

    static class RegisterDeviceTask extends AsyncTask<Object, Void, Void> {

        ApiResponseHandler.ApiCallback listener;

        RegisterDeviceTask(ApiResponseHandler.ApiCallback listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Object... params) {
            // The casts rely on that four-element order; a different order throws
            // ClassCastException.
            Context context = (Context) params[0];
            String endpoint = (String) params[1];
            ApiClient.HttpMethod method = (ApiClient.HttpMethod) params[2];
            JSONObject payload = (JSONObject) params[3];
            try {
                ApiResponseHandler.request(context, endpoint, payload, method, listener);
            } catch (Exception e) {
                // ignore
            }
            // Nothing is returned, because the result is delivered through listener.
            return null;
        }
    }
}
