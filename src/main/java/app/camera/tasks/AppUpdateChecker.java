/*
 * Checks Firebase Remote Config for a newer app version and reports the result to a
 * LifecycleContract. checkForUpdate fetches and activates remote values, compares the remote
 * version code string with a built-in code, saves the result as a boolean in SharedPreferences,
 * then calls onUpdateRequired, onUpdateAvailable or onNoUpdate. openStore sends the user to the
 * store link and falls back to a second link when no activity handles the first. Other code reads
 * the saved flag through the public preference name and key.
 */
package app.camera.tasks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ellaren.EllarenApplication;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.contract.LifecycleContract;

public class AppUpdateChecker {

    /**
     * Public and mutable; any code reading the saved flag must use this same file name and key, or
     * it will not see values written here.
     */
    public static String prefsName = "android_update";
    public static String hasUpdateKey = "has_update_android";

    /**
     * Remote Config parameter names read after a successful fetch: a boolean saying whether the
     * update is mandatory and a string holding the latest version code.
     */
    private final String requiredKey = "android_update_required";
    private final String versionCodeKey = "android_version_code";

    /**
     * The write is asynchronous through apply; any exception, such as one from a null context, is
     * swallowed, so the update result is still reported.
     */
    private void saveUpdateFlag(Context context, boolean hasUpdate) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(hasUpdateKey, hasUpdate);
            editor.apply();
        } catch (Exception exc) {
            // Do nothing
        }
    }

    public void checkForUpdate(final Context context, final LifecycleContract callback) {
        try {
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // Fetches are throttled to one per 3600 seconds; within that window fetchAndActivate
            // uses cached values instead of contacting the server.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build();

            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            // A failed task is left to the failure listener; here it returns
                            // without saving a flag or calling back.
                            if (!task.isSuccessful()) {
                                return;
                            }
                            boolean isRequired = remoteConfig.getBoolean(requiredKey);
                            String remoteVersion = remoteConfig.getString(versionCodeKey);
                            // Built-in version code compared with the remote one; e.g. remote
                            // "10603" gives 10602 < 10603, so hasUpdate is true, while "10602"
                            // gives false and "abc" throws NumberFormatException, which also
                            // leaves it false.
                            int versionCode = 10602;

                            boolean hasUpdate = false;

                            try {
                                hasUpdate = (versionCode < Integer.parseInt(remoteVersion));
                            } catch (Exception exc) {
                                hasUpdate = false;
                            }

                            saveUpdateFlag(context, hasUpdate);

                            // A required update calls onUpdateRequired and an optional one calls
                            // onUpdateAvailable. No update calls onNoUpdate.
                            if (hasUpdate) {
                                if (isRequired) {
                                    callback.onUpdateRequired();
                                } else {
                                    callback.onUpdateAvailable();
                                }
                                return;
                            }

                            callback.onNoUpdate();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exc) {
                            // Only when a callback exists is the flag reset to false; without one
                            // nothing is saved.
                            if (callback != null) {
                                saveUpdateFlag(context, false);
                                callback.onNoUpdate();
                            }
                        }
                    });
        } catch (Exception exc) {
            // An exception while setting up the fetch reports onNoUpdate and leaves the saved flag
            // unchanged.
            callback.onNoUpdate();
        }
    }

    /**
     * ActivityNotFoundException from the first URL triggers a second startActivity with the
     * fallback URL; if that one also has no handler, the exception reaches the caller.
     */
    public void openStore(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(EllarenApplication.storeUrl)));
        } catch (ActivityNotFoundException exc) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(EllarenApplication.storeFallbackUrl)));
        }
    }

}
