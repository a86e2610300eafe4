/*
 * The three-argument constructor starts the logout itself. With a trial user and a stored push
 * token, it first deletes that device registration on the server and clears the local session
 * afterwards; otherwise it clears at once. clearSession cancels notifications unless asked to keep
 * them, removes shortcuts, signs out, renews the trial record, wipes cached cameras, lists,
 * entries, records and cookies, then reports the renewal result on the UI thread. The one-argument
 * constructor only stores the activity.
 */
package com.ellaren.domain.interactors;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import app.api2.ApiClient;
import app.api2.ApiResponseHandler;
import app.camera.tasks.CameraListLoader;
import app.data.access.CachedListRepository;
import app.data.access.EntryRepository;
import app.data.access.RecordRepository;
import app.data.access.TrialRepository;

import com.bumptech.glide.Glide;
import com.ellaren.core.view.Utils;
import com.ellaren.utils.WhiteLabelUtils;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

public class LogoutInteractor {

    private Activity activity;
    private LogoutCallback callback;

    private boolean keepNotifications;
    private String serviceName = "CallLogoutService";
    private SharedPreferences tokenPreferences;

    private String deviceToken;

    public LogoutInteractor(Activity activity) {
        this.activity = activity;
    }

    public LogoutInteractor(Activity activity, boolean excludeNotifications, LogoutCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.keepNotifications = excludeNotifications;

        tokenPreferences = activity.getApplicationContext().getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);
        // Empty string when no token has been stored.
        deviceToken = tokenPreferences.getString("token", "");

        if (TrialRepository.getTrial(activity) != null && !Utils.validateStringEmpty(deviceToken)) {
            ApiResponseHandler.request(activity, "https://mobile-backend.example/api/mobile/users/devices/" + deviceToken, null, ApiClient.HttpMethod.DELETE, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    clearSession();
                    if(!deviceToken.isEmpty()) {
                        SharedPreferences.Editor editor = tokenPreferences.edit();
                        // The server no longer holds this device token, so its sent flag is
                        // cleared.
                        editor.putBoolean("sent_to_server", false);
                        editor.apply();
                    }
                }

                @Override
                public void onFailure(Object result) {
                    // Unauthorized means the server session is already gone, so local clearing
                    // still runs; any other failure keeps the local session and only calls
                    // onFinished.
                    if (Utils.isUnauthorized(result)) {
                        clearSession();
                    } else {
                        notifyLoggedOut();
                    }
                }
            });
        } else clearSession();

    }

    public void notifyLoggedOut() {

        // Nothing is reported once the activity is no longer active.
        if (!Utils.activityIsActive(activity)) return;
        if (callback != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished();
                }
            });
        }
    }

    /**
     * Each stage has its own try, so a failure in one doesn't block the next. Inside the third
     * block, however, an exception skips the remaining deletions and leaves the result false.
     */
    public void clearSession() {

        try {
            if (!keepNotifications) {
                final NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) manager.cancelAll();
            }
        } catch (Exception ignore) { }

        try {
            WhiteLabelUtils.removeAllShortcuts(activity.getApplicationContext());
        } catch (Exception ignore) { }

        boolean result = false;
        try {
            ApiResponseHandler.get(activity, "https://mobile-backend.example/auth/signout");
            // The renewal outcome becomes the value later passed to onLogoutResult.
            result = TrialRepository.renewTrial(activity);
            CameraListLoader.clearCameraCache(activity);
            CachedListRepository.deleteAllEntries(activity);
            EntryRepository.deleteAllEntries(activity);
            RecordRepository.deleteAllRecords(activity);

            PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(activity));
            cookieJar.clear();
        }catch (Exception ignore){}

        // If the activity is gone by now, the callback is never called.
        if (!Utils.activityIsActive(activity)) return;

        final boolean renewedResult = result;
        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                       // Glide's disk cache must be cleared off the main thread, hence the
                       // separate thread; the callback below does not wait for it.
                       new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Glide.get(activity).clearDiskCache();
                            }
                        }).start();

                        if (callback != null)
                            callback.onLogoutResult(renewedResult);
                    } catch (Exception ignore) {
                    }
                }
            }
        );
    }
}
