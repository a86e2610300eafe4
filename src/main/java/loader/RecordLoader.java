package loader;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.api2.ApiClient;
import okhttp3.Callback;

import org.json.JSONException;

/**
 * Asks the server for one camera's timeline records of one day:
 * GET {baseUrl}/api/mobile/cameras/{cameraId}/records/{yyyy-MM-dd}. The answer goes to the
 * callback on an OkHttp thread.
 */
public class RecordLoader {
    private final Context context;
    private final String baseUrl;

    public RecordLoader(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
    }

    public void load(int cameraId, Calendar day, Callback callback) throws JSONException {
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        ApiClient.execute(context, baseUrl + "/api/mobile/cameras/" + cameraId + "/records/" + date, null, ApiClient.HttpMethod.GET, callback);
    }
}
