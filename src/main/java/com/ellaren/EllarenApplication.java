package com.ellaren;

import android.app.Activity;
import android.app.Application;

import com.ellaren.domain.interactors.UserMapper;
import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.ChatGroup;
import com.ellaren.domain.model.NotificationHistory;
import com.ellaren.domain.model.Permissions;
import com.ellaren.domain.model.User;
import com.ellaren.domain.model.Video;
import com.ellaren.domain.model.VideoCamera;
import com.ellaren.domain.model.Whitelabel;
import com.ellaren.domain.service.EllarenFirebaseMessagingService;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Arrays;

import app.api.UserAccessApi;
import app.api2.ApiClient;
import app.api2.ApiResponseHandler;
import app.data.DatabaseManager;
import app.data.access.TrialRepository;
import app.device.DeviceApi;
import app.oblatix.EZGlobalSDK;

/**
 * Application: app-wide keys, endpoints and mode switches, the database set-up and the refresh of
 * the logged-in user.
 */
public class EllarenApplication extends Application {

    // Keys in the per-group chat preferences (file named after the group id)
    public static final String UNREAD_MESSAGES_KEY = "unread_messages";
    public static final String LAST_MESSAGE_KEY = "last_message";
    public static final String LAST_MESSAGE_TIME_KEY = "last_message_time";

    // Endpoints: app configuration (use terms), accept use terms, white-label e-mail, push token, NPS
    public static final String CONFIG_URL = "https://service.example/api/mobile/config";
    public static final String ACCEPT_TERMS_URL = "https://service.example/api/mobile/users/acceptUseTerms";
    public static final String WHITELABEL_EMAIL_URL = "https://service.example/api/mobile/whitelabel/email";
    public static final String PUSH_TOKEN_URL = "https://service.example/api/mobile/users/pushToken";
    public static final String NPS_URL = "https://service.example/api/mobile/nps";
    public static final String storeUrl = "market://details?id=com.ellaren.global";
    public static final String storeFallbackUrl = "https://store.example/apps/details?id=com.ellaren.global";

    // Build switches of this (non white-label, e-mail sign-up) app; -DwhiteLabel=true and
    // -DphoneRegistration=true turn the first two on
    public static boolean isWhiteLabel = Boolean.getBoolean("whiteLabel");
    public static boolean isPhoneRegistration = Boolean.getBoolean("phoneRegistration");
    public static boolean restrictedMode = false;
    public static boolean lockedMode = false;
    public static boolean limitedMode = false;
    public static boolean requireLogin = false;
    public static boolean requireSession = false;

    @Override
    public void onCreate() {
        super.onCreate();
        ensureInitialized();
        ApiClient.init(this);
        FirebaseApp.initializeApp(this);
        EllarenFirebaseMessagingService.createNotificationChannels(this);
        // The EZ cameras' SDK: its service is online once it is ready.
        DeviceApi.online = EZGlobalSDK.getInstance().isReady();
    }

    /**
     * Names the database and its tables once; the repositories call it before every access.
     */
    public static void ensureInitialized() {
        if (DatabaseManager.getDatabaseVersion() == 0) {
            DatabaseManager.init("ellaren", 1, new ArrayList<Class<?>>(Arrays.asList(User.class, Permissions.class,
                    Whitelabel.class, Camera2.class, Video.class, VideoCamera.class, NotificationHistory.class, ChatGroup.class)));
        }
    }

    /**
     * After a login: reads the session's user from the server and, with store, saves it over the
     * stored one. The callback gets the outcome either way.
     */
    public static void loadUserData(final Activity activity, final boolean store, final ApiResponseHandler.ApiCallback callback) {
        UserAccessApi.checkAuthentication(activity, new ApiResponseHandler.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                User user = TrialRepository.getTrial(activity);
                if (store && user != null && data instanceof JsonNode) {
                    UserMapper.updateUser(activity, (JsonNode) data, user);
                }
                // A push token that came before the login is sent now that a user is stored.
                if (user != null) EllarenFirebaseMessagingService.registerStoredToken(activity);
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(Object error) {
                callback.onFailure(error);
            }
        });
    }
}
