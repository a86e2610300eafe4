/*
 * Checks the current session by requesting whitelabel account settings and reports to a
 * SessionListener on the UI thread. The check starts from the constructor and can be run again
 * with checkSession. A parsed settings object with a nonzero id triggers onEmpty. A failure, a
 * null result or a zero id reports an error.
 */
package com.ellaren.domain.interactors;

import android.app.Activity;

import com.ellaren.EllarenApplication;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.Whitelabel;
import com.ellaren.utils.ApiResponseParser;
import com.fasterxml.jackson.databind.JsonNode;

import app.data.access.TrialRepository;
import app.api.UserAccessApi;
import app.api2.ApiResponseHandler;

public class SessionChecker {
    private Activity activity;
    private SessionListener listener;

    public SessionChecker(Activity activity, SessionListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Callbacks can arrive before the constructor returns, because runOnUiThread runs at once
        // when the caller is already on the UI thread.
        checkSession();
    }

    public void checkSession() {
        try {
            // Without a stored user the remote check only runs when neither flag is set
            if (TrialRepository.getTrial(activity) != null || !EllarenApplication.requireLogin && !EllarenApplication.requireSession) {
                checkRemote();
            } else {
                notifyError(null);
            }
        } catch (Exception e) {
            notifyError(null);
        }
    }

    private void checkRemote() {
        UserAccessApi.fetchWhitelabelUsers(activity, new ApiResponseHandler.ApiCallback() {
            @Override
            public void onFailure(Object error) {
                notifyError(error);
            }

            @Override
            public void onSuccess(Object response) {
                Whitelabel whitelabel = ApiResponseParser.parseAccountSettings(activity, (JsonNode) response);
                if (whitelabel == null || whitelabel.getId() == 0) {
                    notifyError(null);
                } else {
                    notifyEmpty();
                }
            }
        });
    }


    /**
     * Posts to the UI thread. Only unauthorized errors get their own callback, so permission
     * errors end up in onError.
     */
    private void notifyError(final Object error) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Utils.isUnauthorized(error)) {
                        listener.onUnauthorized();
                    } else {
                        listener.onError(error);
                    }
                }
            });
        }
    }

    private void notifyEmpty() {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onEmpty();
                }
            });
        }
    }
}
