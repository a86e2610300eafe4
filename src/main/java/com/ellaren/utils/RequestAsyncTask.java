/*
 * An AsyncTask that sends a panic alert from its background thread and reports the outcome to a
 * ResultListener as sent, unauthorized or failed. params must hold a Context, an Integer alert
 * type, a contact String, and latitude and longitude Strings, in that order.
 */
package com.ellaren.utils;

import android.content.Context;
import android.os.AsyncTask;

import app.api.PanicAlertApi;
import app.api2.ApiResponseHandler;
import app.contract.ResultListener;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.ResponseCode;

public class RequestAsyncTask extends AsyncTask<Object, Integer, Void> {

    private ResultListener callback;

    public RequestAsyncTask(ResultListener valueCallback) {
        callback = valueCallback;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // With fewer than five params, nothing is sent and no callback fires.
        if (params.length >= 5) {
            Context context = (Context) params[0];
            Integer alertType = (Integer) params[1];
            String contact = (String) params[2];
            String latitude = (String) params[3];
            String longitude = (String) params[4];

            try {
                PanicAlertApi.sendPanicAlert(context, alertType, latitude, longitude, new ApiResponseHandler.ApiCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        callback.onSent();
                    }

                    @Override
                    public void onFailure(Object object) {
                        // An unauthorized failure goes to onUnauthorized. Any other failure passes
                        // its object to onSendFailed.
                        if (Utils.isUnauthorized(object)) {
                            callback.onUnauthorized();
                        } else {
                            callback.onSendFailed(object);
                        }
                    }
                });
            } catch (Exception ex) {
                callback.onSendFailed(ResponseCode.UNKNOW_ERROR);
            }
        }
        return null;
    }
}
