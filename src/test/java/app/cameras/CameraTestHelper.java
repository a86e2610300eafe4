package app.cameras;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.api.SessionApi;
import app.api2.ApiResponseHandler;
import app.data.access.TrialRepository;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.UserMapper;
import com.ellaren.domain.model.User;
import com.ellaren.utils.ApiResponseParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/** Shared steps of the tests: a logged-in user, the white-label, waiting for the app's requests, finding views. */
public class CameraTestHelper {

    /** Seeds a user (password Secret1) and logs in as it. */
    public static User logIn(BackendServer server, String email) throws Exception {
        server.addUser(email, "Secret1", "Ana");
        return logIn(email, "Secret1");
    }

    /** Logs in on the stand-in as the app does (session cookie) and stores the user locally, in place of any stored one. */
    public static User logIn(String email, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh start holds no click lock (the app keeps it in a static field).
        Utils.clickButtonReleased(0, "");
        shadowOf(Looper.getMainLooper()).idle();
        TrialRepository.renewTrial(context);
        JsonNode json = (JsonNode) await(cb -> SessionApi.login(context, email, password, cb));
        User user = UserMapper.parseUser(json, email);
        UserMapper.applyJson(context, user, json, true);
        return user;
    }

    /** Stores the stand-in's white-label as the session check does (the database outlives a test). */
    public static void storeWhitelabel(BackendServer server) {
        ApiResponseParser.parseAccountSettings(RuntimeEnvironment.getApplication(), new ObjectMapper().valueToTree(server.whitelabel));
    }

    public interface Request {
        void send(ApiResponseHandler.ApiCallback callback) throws Exception;
    }

    /** Sends one request and waits for its callback: the data on success, the error on failure. */
    public static Object await(Request request) throws Exception {
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        request.send(new ApiResponseHandler.ApiCallback() {
            @Override public void onSuccess(Object data) { result.add(data); }
            @Override public void onFailure(Object error) { result.add(error); }
        });
        return result.poll(10, TimeUnit.SECONDS);
    }

    /** Lets a second pass on the main looper, as a user would before the next tap. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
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

    /** The last activity the app started of this class (permission requests and others skipped). */
    public static Intent started(Class<?> screen) {
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) found = i;
        return found;
    }

    /** The row at this position, the list laid out tall enough to hold it. */
    public static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
