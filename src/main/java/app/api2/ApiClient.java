/*
 * Builds and sends JSON HTTP requests through OkHttp. execute makes a new client for each call,
 * with a cookie jar kept in shared preferences and an AppInfoInterceptor. It rewrites the endpoint
 * through hostOf, adds a platform header and a random UUID tag, and enqueues the call. OkHttp runs
 * the call asynchronously and reports the result to the given Callback.
 */
package app.api2;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.UUID;

import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    public enum HttpMethod {
        POST,
        DELETE,
        GET,
        PUT,
        PATCH
    }

    public static void init(Context context){
    }

    /**
     * The system property "backend.url" (for example http://127.0.0.1:8080, the backend stand-in),
     * when set, replaces the scheme, host and port of a URL; path and query are kept. Unset, the URL
     * is returned as it is.
     */
    public static String hostOf(String url) {
        HttpUrl base = HttpUrl.parse(System.getProperty("backend.url", ""));
        HttpUrl target = url == null ? null : HttpUrl.parse(url);
        // A URL that HttpUrl cannot parse, such as one without an http or https scheme, is also
        // returned unchanged.
        if (base == null || target == null) return url;
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    /**
     * JSONException can come from adding app_version to the body.
     */
    public static void execute(Context context, String endPoint, JSONObject jsonObject, HttpMethod httpMethod, Callback callback) throws JSONException {
        String uuid = UUID.randomUUID().toString();
        // The client and cookie jar are rebuilt on every call, so cookies carry over between calls
        // only through the shared-preferences persistor.
        CookieJar cookies = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder()
                .cookieJar(cookies);
        okHttpClient.interceptors().add(new AppInfoInterceptor("appglobal", "5.15.6"));
        OkHttpClient client = okHttpClient.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("x-ellaren-platform", "Android");
        requestBuilder.url(hostOf(endPoint));
        requestBuilder.tag(uuid);

        // A null body is replaced so that app_version is always sent. A body passed in by the
        // caller is changed in place.
        if(jsonObject == null){
            jsonObject = new JSONObject();
        }
        jsonObject.put("app_version", "5.15.6");
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // GET has no branch here, so it keeps the builder's default GET method and the prepared
        // body goes unused.
        if (httpMethod == HttpMethod.DELETE)
            requestBuilder.delete(requestBody);
        else if (httpMethod == HttpMethod.POST)
            requestBuilder.post(requestBody);
        else if(httpMethod == HttpMethod.PUT){
            requestBuilder.put(requestBody);
        }else if (httpMethod == HttpMethod.PATCH)
            requestBuilder.patch(requestBody);

        client.newCall(requestBuilder.build()).enqueue(callback);
    }
}
