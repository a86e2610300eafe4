package app.cameras;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.api.SessionApi;
import app.api2.ApiResponseHandler;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.UserMapper;
import com.ellaren.domain.model.User;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/** Shared steps of the camera tests: a logged-in user and waiting for the app's requests. */
public class CameraTestHelper {

    /** Seeds a user, logs in as the app does (session cookie) and stores the user locally. */
    public static User logIn(BackendServer server, String email) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh start holds no click lock (the app keeps it in a static field).
        Utils.clickButtonReleased(0, "");
        shadowOf(Looper.getMainLooper()).idle();
        server.addUser(email, "Secret1", "Ana");
        BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        SessionApi.login(context, email, "Secret1", new ApiResponseHandler.ApiCallback() {
            @Override public void onSuccess(Object data) { answer.add(data); }
            @Override public void onFailure(Object error) { answer.add(error); }
        });
        JsonNode json = (JsonNode) answer.poll(10, TimeUnit.SECONDS);
        User user = UserMapper.parseUser(json, email);
        UserMapper.applyJson(context, user, json, true);
        return user;
    }

    /** Runs the main looper (clock included) until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The first view of the given type under root (root included), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
