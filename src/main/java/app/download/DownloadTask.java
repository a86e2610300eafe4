/*
 * Requests a download of a recorded video for one camera channel in the background, and reports
 * the outcome through a DownloadCallback with a localized message. The caller passes five
 * arguments in a fixed order. The task checks for a stored user before calling the download API,
 * then sorts failures into unauthorized, permission denied, file not found and generic connection
 * errors.
 */
package app.download;

import android.content.Context;
import android.os.AsyncTask;

import app.callback2.DownloadCallback;
import app.data.access.TrialRepository;
import app.api.CameraDownloadApi;
import app.api2.ApiResponseHandler;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.ResponseCode;
import com.ellaren.global.R;

public class DownloadTask extends AsyncTask<Object, Void, Void> {
    private DownloadCallback callback;

    public DownloadTask(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Object... args) {
        // Positional arguments are context, channel, file name, start and end time, and they are
        // cast before the try. A literal 1 works for the channel, but the times must be longs such
        // as 0L, since an Integer can't be cast to Long.
        Context context = (Context) args[0];
        int channelNo = (int) args[1];
        String recordFileName = (String) args[2];
        long localStartTime = (long) args[3];
        long localEndTime = (long) args[4];

        try {
            // Without a stored trial there is no token to send, so the request is not made.
            if (TrialRepository.getTrial(context) == null) {
                // Like the catch below, this runs on the AsyncTask background thread, not the UI
                // thread.
                callback.onUnauthorized();
                return null;
            }
            CameraDownloadApi.requestCameraDownload(context, channelNo, recordFileName, localStartTime, localEndTime, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    callback.onSuccess();
                }

                @Override
                public void onFailure(Object data) {
                    // Checked before the message string, so an unauthorized reply never reaches
                    // the code comparison.
                    if (Utils.isUnauthorized(data)) {
                        callback.onUnauthorized();
                        return;
                    }

                    String code = Utils.getMessageString(data);

                    // Compares the reply's message with the string form of ResponseCode values; an
                    // unmatched code gets the generic connection message.
                    if (code.equals(ResponseCode.ERROR_DOWNLOAD.toString())) {
                        callback.onError(context.getResources().getString(R.string.video_file_not_found));
                    } else if (code.equals(ResponseCode.NO_HAS_PERMISSION.toString())) {
                        callback.onPermissionDenied(context.getResources().getString(R.string.not_permission_download));
                    } else {
                        callback.onError(context.getResources().getString(R.string.connection_error_simple));
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while sending the request ends as the same generic connection error
            // used for unmatched failures.
            callback.onError(context.getResources().getString(R.string.connection_error_simple));
        }

        return null;
    }
}
