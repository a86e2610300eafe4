/*
 * Sends a new download title for one camera id to the server as a JSON body with a single title
 * field. The outcome goes to a ResultListener, with success as onComplete and a failure code as
 * onError.
 */
package app.camera.tasks;

import android.app.Activity;

import com.ellaren.domain.interactors.ResponseCode;
import com.ellaren.domain.interactors.ResultListener;
import com.ellaren.domain.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.access.TrialRepository;
import app.api2.ApiResponseHandler;

public class DownloadTitlePresenter {
    private Activity activity;
    private ResultListener presenter;
    private User user;

    public DownloadTitlePresenter(Activity activity, ResultListener callback) {
        this.presenter = callback;
        this.user = TrialRepository.getTrial(activity);
        this.activity = activity;
    }

    public void updateDownloadTitle(int id, String downloadTitle) {
        try {
            JSONObject params = new JSONObject();
            params.put("title", downloadTitle);
            // The id is appended as the last path segment, so id 42 ends the path in /42. The
            // reply goes to listener.
            ApiResponseHandler.send(activity, "https://mobile-app.example/api/cameras/updateDownloadTitle/" + id, params, listener);
        } catch (JSONException e) {
            // A failure to build the JSON body is reported as ERROR_NOT_CREATED, and no request is
            // sent.
            if (presenter != null)
                presenter.onError(ResponseCode.ERROR_NOT_CREATED);
        }
    }

    private ApiResponseHandler.ApiCallback listener = new ApiResponseHandler.ApiCallback() {
        @Override
        public void onSuccess(Object result) {
            if (presenter != null) {
                presenter.onComplete();
            }
        }

        @Override
        public void onFailure(Object code) {
            if (presenter != null) {
                presenter.onError(code);
            }
        }
    };
}
