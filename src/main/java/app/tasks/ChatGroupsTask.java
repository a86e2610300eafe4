/*
 * Loads the user's chat groups from the server on a background thread, caches them, and reports
 * them to an EventsContract on the UI thread. doInBackground reads an optional group id and
 * filter, records network status, then starts the request. On success the groups are parsed and
 * saved; on failure the cache is cleared, but only when online. If the parsed list is empty, the
 * callback gets an empty list when offline or the cached entries when online. Exceptions are
 * swallowed, and nothing is reported when no trial user is stored.
 */
package app.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import app.api.GroupApi;
import app.api2.ApiResponseHandler.ApiCallback;
import app.data.access.CachedListRepository;
import app.data.access.TrialRepository;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.ChatGroup;
import com.ellaren.domain.model.User;
import com.ellaren.global.R;
import com.ellaren.utils.ApiResponseParser;
import com.ellaren.utils.NetworkUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

import app.contract.EventsContract;

public class ChatGroupsTask extends AsyncTask<Object, Integer, Void> {

    private Activity activity;

    private EventsContract callback;

    /**
     * Captured before the request; both callbacks read it later to choose between cached and empty
     * results.
     */
    private boolean hasNetwork;

    private int groupId = 0;

    private String filter = "";

    public ChatGroupsTask(Activity activity, EventsContract callback) {

        this.activity = activity;

        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Object... params) {

        try {

            if (params.length > 0) {

                // When params are given, index 0 must be an Integer and index 1 a String; a cast
                // or index error is caught below and ends the task with no callback.
                groupId = (Integer) params[0];

                filter = (String) params[1];
            }

            User profile = TrialRepository.getTrial(activity);

            if (profile != null) {

                hasNetwork = NetworkUtils.isConnectedAny(activity);

                GroupApi.fetchUserGroups(activity, groupId, new ApiCallback() {

                    @Override
                    public void onFailure(final Object error) {

                        // UI work is skipped once the activity is no longer active.
                        if (!Utils.activityIsActive(activity)) {
                            return;
                        }

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // Unauthorized errors stop here, so the cache is left untouched.
                                if (Utils.isUnauthorized(error)) {
                                    callback.onUnauthorized();
                                    return;
                                }

                                if (hasNetwork) {
                                    // An offline failure keeps the earlier cache entries.
                                    CachedListRepository.deleteAllEntries(activity);
                                }

                                callback.onLoadFailed(activity.getResources().getString(R.string.not_chat_groups));
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final Object data) {

                        JsonNode response = (JsonNode) data;

                        final ArrayList<ChatGroup> groups = ApiResponseParser.parseTopics(activity, response, groupId, filter);

                        // Saved before the activity check, so results are cached even if the
                        // screen is gone.
                        CachedListRepository.saveEntries(activity, groups);

                        if (!Utils.activityIsActive(activity)) {
                            return;
                        }

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                if (groups != null && groups.size() > 0) {

                                    callback.onGroupsLoaded(groups);

                                } else {

                                    // Example: an empty or null parse while offline yields an
                                    // empty list; while online the stored cache is returned
                                    // instead.
                                    if (!hasNetwork) {
                                        callback.onGroupsLoaded(new ArrayList<ChatGroup>());
                                    } else {
                                        callback.onGroupsLoaded(CachedListRepository.getCachedEntries(activity));
                                    }
                                }
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
        }

        // The AsyncTask result is unused; results flow only through the callback.
        return null;
    }
}
