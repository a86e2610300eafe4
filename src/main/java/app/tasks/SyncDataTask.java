/*
 * Re-checks the stored user's authentication in the background and, on success, updates that user
 * from the server response. params[0] must be a Context; with no params the task does nothing.
 * Results go through reportSuccess or reportResult. Both ignore a null listener, and reportResult
 * sends unauthorized errors to onUnauthorized with the UNAUTHORIZED code text.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.api.UserAccessApi;
import app.api2.ApiResponseHandler.ApiCallback;
import app.data.access.TrialRepository;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.ResponseCode;
import com.ellaren.domain.interactors.UserMapper;
import com.ellaren.domain.model.User;
import com.fasterxml.jackson.databind.JsonNode;

import app.contract.DataListener;

public class SyncDataTask extends AsyncTask<Object, Integer, Void> {

    private DataListener callback;

    public SyncDataTask(DataListener callback) {

        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Object... params) {

        if (params.length >= 1) {

            final Context context = (Context) params[0];

            try {

                final User profile = TrialRepository.getTrial(context);

                if (profile != null) {

                    UserAccessApi.checkAuthentication(context, new ApiCallback() {

                        @Override
                        public void onFailure(Object error) {

                            reportResult(error);
                        }

                        @Override
                        public void onSuccess(Object data) {

                            // A response that is not a JsonNode produces no callback at all.
                            if (data instanceof JsonNode) {

                                try {

                                    UserMapper.updateUser(context, (JsonNode) data, profile);

                                    reportSuccess();

                                } catch (Exception e) {

                                    // A failed user update is reported as an error with a null
                                    // payload.
                                    reportResult(null);
                                }
                            }
                        }
                    });
                } else {

                    // When no user is stored, an error with a null payload is reported.
                    reportResult(null);
                }

            } catch (Exception e) {

                reportResult(null);
            }
        }

        return null;
    }

    private void reportSuccess() {

        if (callback != null) {
            callback.onSynced();
        }
    }

    private void reportResult(Object result) {

        if (callback != null) {

            // Only this branch passes the code string; every other result, including null, reaches
            // onError as given.
            if (Utils.isUnauthorized(result)) {
                callback.onUnauthorized(ResponseCode.UNAUTHORIZED.toString());
            } else {
                callback.onError(result);
            }
        }
    }
}
