/*
 * Looks up over-the-air firmware info for a device model and version. It hands the reply's model,
 * version and address to the listener, with "" for any missing field. doInBackground always
 * returns null, so results reach the caller only through the listener.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ellaren.core.view.Utils;
import com.fasterxml.jackson.databind.JsonNode;

import app.api.CameraApi;
import app.api2.ApiResponseHandler;
import app.contract.PasswordDialogListener;

public class DeviceInfoTask extends AsyncTask<Object, Integer, JsonNode> {

    private PasswordDialogListener callback;
    private Context context;

    public DeviceInfoTask(Context ctx, PasswordDialogListener listener) {
        context = ctx;
        callback = listener;
    }

    @Override
    protected JsonNode doInBackground(Object... params) {

        if (params.length > 0) {
            String model = (String) params[0];
            // Any argument implies two: a model and a version, both Strings. An empty model sends
            // no request.
            String version = (String) params[1];
            if (model.length() > 0) {

                CameraApi.fetchOtaUpdate(context, model, version, new ApiResponseHandler.ApiCallback() {
                    @Override
                    public void onFailure(Object response) {
                        // Only unauthorized failures are reported; other failures produce no
                        // callback.
                        if (Utils.isUnauthorized(response))
                            callback.onUnauthorized();
                    }

                    @Override
                    public void onSuccess(Object response) {

                        JsonNode responseNode = (JsonNode) response;
                        // These locals hide the request's model and version, so the listener gets
                        // the values from the reply.
                        String model = responseNode.has("model") ? responseNode.get("model").asText() : "";
                        String version = responseNode.has("version") ? responseNode.get("version").asText() : "";
                        String address = responseNode.has("address") ? responseNode.get("address").asText() : "";
                        callback.onFirmwareUpdateInfo(model, version, address);
                    }
                });
            }
        }
        return null;
    }
}
