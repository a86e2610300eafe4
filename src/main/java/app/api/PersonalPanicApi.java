/*
 * Fetches personal panic data with a GET whose path carries the token and user id, so token "t"
 * and user "u" give .../personalPanic/t/u.
 */
package app.api;

import android.content.Context;

import app.api2.ApiResponseHandler;

/**
 * Personal panic endpoints.
 */
public class PersonalPanicApi {

    public static void fetchPersonalPanic(Context context, String token, String userId, ApiResponseHandler.ApiCallback callback) {
        String endpoint = "https://service.example/api/mobile/personalPanic/" + token + "/" + userId;
        ApiResponseHandler.getWithCallback(context, endpoint, callback);
    }
}
