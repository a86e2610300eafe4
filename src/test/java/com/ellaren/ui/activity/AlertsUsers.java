package com.ellaren.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.api.SessionApi;
import app.api2.ApiResponseHandler;
import app.data.access.TrialRepository;

import com.ellaren.domain.interactors.UserMapper;
import com.ellaren.domain.model.User;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helpers of the alert and chat tests: a logged-in user, and waiting on the app's threads. */
public final class AlertsUsers {
    private AlertsUsers() {
    }

    /** Logs in on the stand-in (the session cookie is kept) and stores the user, as the login screen does. */
    public static User logIn(Context context, String email, String password) throws Exception {
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        SessionApi.login(context, email, password, new ApiResponseHandler.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                result.add(data);
            }

            @Override
            public void onFailure(Object error) {
                result.add(error);
            }
        });
        User user = UserMapper.parseUser((JsonNode) result.poll(10, TimeUnit.SECONDS), email);
        TrialRepository.startTrial(context, user);
        return TrialRepository.getTrial(context);
    }

    /** Lets a second pass on the main looper, as a user would before the next tap. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
    }

    /** Runs the main looper (including delayed posts) until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
