/*
 * Fetches dashboard data through DashboardApi and hands the outcome to a GroupContract: a
 * successful payload is parsed into dashboard sections for showGroups, while failures are split
 * into onUnauthorized or onError. A null callback turns every outcome into a no-op.
 */
package app.camera.tasks;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.utils.ApiResponseParser;

import app.api.DashboardApi;
import app.api2.ApiResponseHandler;
import app.contract.GroupContract;

public class ApiRequestTask {

    private Activity activity;
    private GroupContract callback;

    /**
     * Both arguments are kept as given; a null callback is tolerated and silences all results,
     * while the activity is passed on to both the API call and the parser.
     */
    public ApiRequestTask(Activity activity, GroupContract callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void request() {
        try {
            DashboardApi.fetchDashboards(activity, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onSuccess(Object payload) {
                    if (callback != null) {
                        // The parser receives the raw payload together with the activity, and its
                        // result goes to showGroups unchanged.
                        callback.showGroups(ApiResponseParser.parseDashboardSections(payload, activity));
                    }
                }

                @Override
                public void onFailure(Object error) {
                    if (callback == null) {
                        return;
                    }

                    // Unauthorized errors go to onUnauthorized. Every other failure, including a
                    // synchronous exception, goes to onError.
                    if (Utils.isUnauthorized(error)) {
                        callback.onUnauthorized();
                    } else {
                        callback.onError();
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onError();
            }
        }
    }

}
