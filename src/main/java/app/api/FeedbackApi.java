package app.api;

import android.content.Context;

import app.api2.ApiResponseHandler;

import com.ellaren.EllarenApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback endpoints.
 */
public class FeedbackApi {

    public static void submitFeedback(Context context, int score, String justification, ApiResponseHandler.ApiCallback callback) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("score", score);
        payload.put("scoreJustification", justification);
        // responseChannel is always the literal "MOBILE". The target URL is read from
        // EllarenApplication.NPS_URL.
        payload.put("responseChannel", "MOBILE");
        ApiResponseHandler.send(context, EllarenApplication.NPS_URL, payload, callback);
    }
}
