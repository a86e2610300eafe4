/*
 * Two static calls handle the use terms. One loads the terms text from the app config; the other
 * records acceptance on the server and then in the stored user. Both send failures through
 * dispatchError, and every callback skips a null actions.
 */
package app.tasks;

import android.content.Context;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.ResponseCode;
import com.ellaren.domain.model.User;
import com.fasterxml.jackson.databind.JsonNode;

import app.api.AppEndpointApi;
import app.api2.ApiResponseHandler;
import app.contract.BaseListener;
import app.contract.ViewActions;
import app.data.access.TrialRepository;

public class TermsHelper {

    public static void acceptUseTerms(final Context context, final ViewActions actions) {
        AppEndpointApi.updateUserPreferences(context, new ApiResponseHandler.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The stored user is read and updated only after the server accepted, so it must
                // exist by then.
                User user = TrialRepository.getTrial(context);
                user.setAcceptUseTerms(true);
                // Storing the updated user through startTrial keeps the accepted flag for later
                // reads.
                TrialRepository.startTrial(context, user);
                // onTermsAccepted is the only success signal sent to the view.
                if (actions != null)
                    actions.onTermsAccepted();
            }

            @Override
            public void onFailure(Object response) {
                dispatchError(response, actions);
            }
        });
    }

    public static void fetchUseTerms(final Context context, final ViewActions actions) {
        AppEndpointApi.fetchAppConfig(context, new ApiResponseHandler.ApiCallback() {
            @Override
            public void onFailure(Object response) {
                dispatchError(response, actions);
            }

            @Override
            public void onSuccess(Object response) {

                // A reply that is not JSON, or that lacks use_terms, ends with no callback at all.
                if (response instanceof JsonNode) {
                    JsonNode node = (JsonNode) response;

                    if (node.has("use_terms")) {

                        String userTerms = node.get("use_terms").asText();
                        if (!Utils.validateStringEmpty(userTerms)) {
                            if (actions != null)
                                actions.onTermsLoaded(userTerms);
                        } else {
                            // empty terms are reported as a bad request
                            BaseListener listener = actions;
                            if(listener != null)
                                listener.onError(ResponseCode.BAD_REQUEST);
                        }
                    }
                }
            }
        });
    }

    /**
     * Unauthorized is checked before missing permission. Anything else passes the raw response to
     * onError.
     */
    private static void dispatchError(Object response, ViewActions actions) {

        // A null actions drops the error entirely.
        if (actions == null)
            return;

        // Example: a response that is both unauthorized and lacking permission gets only
        // onUnauthorized.
        if (Utils.isUnauthorized(response)) {
            actions.onUnauthorized();
        } else if (Utils.isNotHasPermission(response)) {
            actions.onNoPermission();
        } else {
            actions.onError(response);
        }
    }

}
