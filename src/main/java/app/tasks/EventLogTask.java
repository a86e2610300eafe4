/*
 * Posts one camera event to the server log as a JSON body of type, cameraId and timestamp. The
 * category is fixed at construction. doInBackground posts only for CAMERA, with at least one
 * argument and a stored user. Every exception, including a bad argument cast, is dropped.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ellaren.domain.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import app.api2.ApiResponseHandler;
import app.data.access.TrialRepository;

public class EventLogTask extends AsyncTask<Object, Integer, Void> {

    private String eventType;
    private Context context;

    public EventLogTask(Context ctx, Enum enCategory) {
        // The application context is kept, so the task does not hold the caller itself.
        context = ctx.getApplicationContext();
        eventType = enCategory.toString();
    }

    private void postEvent(Context context, String type, int id, long arg) throws JSONException {

        JSONObject postParams = new JSONObject();
        postParams.put("type", type);
        postParams.put("cameraId", id);
        postParams.put("timestamp", arg);
        ApiResponseHandler.post(context, "https://mobile.example/api/mobile/log", postParams);
    }

    @Override
    protected Void doInBackground(Object... results) {

        try {
            User mainContact = TrialRepository.getTrial(context);
            if (mainContact == null)
                return null;

            if (results.length > 0 && eventType.equals(EventLogTask.EventCategory.CAMERA.toString())) {

                int id = (int) results[0];
                String type = results[1].toString();
                // Arguments are the id (Integer), the type (any object, via toString) and an
                // optional Long timestamp; without the third argument, 0 is sent.
                long arg = results.length > 2 ? (long) results[2] : 0;
                postEvent(context, type, id, arg);
            }
        } catch (Exception ex) {
            // failures while logging are ignored
        }
        return null;
    }

    public enum ShareAction {PRINT_SCREEN, SHARE}

    public enum EventCategory {CAMERA}
}
