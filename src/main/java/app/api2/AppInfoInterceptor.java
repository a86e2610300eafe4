/*
 * OkHttp interceptor that copies each request with x-ellaren-app and x-ellaren-version set from
 * the constructor values, replacing any existing headers of the same names, and passes it down the
 * chain.
 */
package app.api2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the app's name and version to every request.
 */
public class AppInfoInterceptor implements Interceptor {
    private final String app;
    private final String version;

    public AppInfoInterceptor(String app, String version) {
        this.app = app;
        this.version = version;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("x-ellaren-app", app)
                .header("x-ellaren-version", version)
                .build());
    }
}
