/*
 * Requests a chat group's permission from the server in the background and reports to an
 * EventCallback on the UI thread, acting as its own API callback. Network state is recorded before
 * the request. A non-auth failure becomes a failure report when online and a marked-read report
 * when offline. Nothing happens without a stored trial user and a group.
 */
package app.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import app.api.GroupApi;
import app.api2.ApiResponseHandler.ApiCallback;
import app.data.access.TrialRepository;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.ChatGroup;
import com.ellaren.domain.model.User;
import com.ellaren.utils.NetworkUtils;

import app.contract.EventsContract.EventCallback;

public class MarkReadTask extends AsyncTask<Object, Void, Void> implements ApiCallback {

    private Activity activity;

    private EventCallback callback;

    private ChatGroup group;

    private String errorMessage = "";

    private boolean networkAvailable;

    public MarkReadTask(Activity activity, ChatGroup group, EventCallback callback) {

        this.activity = activity;

        this.callback = callback;

        this.group = group;
    }

    @Override
    protected Void doInBackground(Object... params) {

        // Read before the request so that onFailure can tell offline failures apart.
        networkAvailable = NetworkUtils.isConnectedAny(activity);

        User profile = TrialRepository.getTrial(activity.getApplicationContext());

        if (profile != null) {

            if (group != null) {

                try {
                    // Passes this task as the ApiCallback, so the result arrives in onFailure or
                    // onSuccess below.
                    GroupApi.fetchGroupPermission(activity.getApplicationContext(), group.getId(), this);

                } catch (Exception e) {

                }
            }
        }

        return null;
    }

    @Override
    public void onFailure(final Object error) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (Utils.isUnauthorized(error)) {

                    callback.onUnauthorized();

                } else {

                    // Example: with no network at request time, a failure is still reported as
                    // onMarkedRead(group).
                    if (networkAvailable) {
                        callback.onMarkReadFailed(Utils.getMessageString(error), group);

                    } else {
                        callback.onMarkedRead(group);

                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(Object data) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                callback.onMarkedRead(group);
            }
        });
    }

}
