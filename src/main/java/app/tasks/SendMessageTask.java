/*
 * Sends a message to a group in the background and reports the outcome to a DetailCallback. Params
 * carry the group id, the message text and a long timestamp. The timestamp is kept in a field so a
 * failure can say which message failed. Connectivity is reported before the send, and the send is
 * attempted even when offline. Exceptions are swallowed, and doInBackground always returns null.
 */
package app.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import app.api.GroupApi;
import app.api2.ApiResponseHandler.ApiCallback;
import app.data.access.TrialRepository;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.User;
import com.ellaren.utils.NetworkUtils;
import com.fasterxml.jackson.databind.JsonNode;

import app.contract.EventsContract.DetailCallback;

public class SendMessageTask extends AsyncTask<Object, Integer, JsonNode> {

    private Activity activity;

    private DetailCallback callback;

    /**
     * Identifies the outgoing message; onSendFailed gets this value back.
     */
    private long timestamp = 0;

    public SendMessageTask(Activity activity, DetailCallback callback) {

        this.activity = activity;

        this.callback = callback;
    }

    @Override
    protected JsonNode doInBackground(Object... params) {

        try {

            User profile = TrialRepository.getTrial(activity);

            if (profile != null) {

                int groupId = 0;

                String message = "";

                // If present, params must hold an Integer, a String and a Long at indexes 0 to 2;
                // otherwise the cast or index error is caught and nothing is sent.
                if (params.length > 0) {

                    groupId = (Integer) params[0];

                    message = (String) params[1];

                    timestamp = (Long) params[2];

                }

                // Called on the background thread, unlike the other callbacks, which are posted to
                // the UI thread.
                if (!NetworkUtils.isConnectedAny(activity)) {
                    callback.onConnectivityChecked(false);
                } else {
                    callback.onConnectivityChecked(true);
                }

                // With no params, group 0 and an empty message are sent with timestamp 0.
                GroupApi.sendGroupMessage(activity, groupId, message, timestamp, new ApiCallback() {

                    @Override
                    public void onFailure(final Object error) {

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                if (Utils.isUnauthorized(error)) {
                                    callback.onUnauthorized();
                                } else {
                                    callback.onSendFailed(timestamp);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object data) {

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                callback.onSent();
                            }
                        });
                    }
                });
            }

        } catch (Exception e) {
        }

        return null;
    }
}
