/*
 * Loads the stored trial user and profile, then passes the user's id, email and profile to
 * applySession. The constructor runs this at most once per process through a static flag, while
 * initSession can also be called directly any number of times.
 */
package com.ellaren.utils;

import android.content.Context;

import app.data.access.ProfileRepository;
import app.data.access.TrialRepository;
import com.ellaren.domain.model.User;
import com.ellaren.domain.model.Whitelabel;

public class SessionInitializer {
    private static boolean initialized = false;

    public SessionInitializer(Context context) {
        // The flag is set after initSession returns, and initSession catches its own exceptions,
        // so a run that failed still counts as done.
        if (initialized) return;
        initSession(context);
        initialized = true;
    }

    public static void initSession(Context context) {
        try {
            String userEmail = "";
            int userId = 0;
            Whitelabel whitelabel = null;

            // A null context, or no stored user, reaches applySession with id 0 and an empty
            // email; a null context also gives a null profile.
            if (context != null) {
                User user = TrialRepository.getTrial(context);
                whitelabel = ProfileRepository.getProfile(context);

                if (user != null) {
                    userId = user.getId();
                    userEmail = user.getEmail();
                }
            }

            applySession(userId, userEmail, whitelabel);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void applySession(int userId, String userEmail, Whitelabel whitelabel) {}
}
