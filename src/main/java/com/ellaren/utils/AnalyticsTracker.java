/*
 * Sends Firebase Analytics events tagged with the simple class name of the activity it was built
 * for. Each public method builds a bundle holding an "event" kind and a "Class" entry, then passes
 * it to logEvent with the caller's name as the event name. logEvent drops names that
 * Utils.validateStringEmpty flags and shortens long ones.
 */
package com.ellaren.utils;

import android.app.Activity;
import android.os.Bundle;

import com.ellaren.core.view.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {
    private FirebaseAnalytics analytics;
    private Class activityClass;

    public AnalyticsTracker(Activity activity) {
        this.analytics = FirebaseAnalytics.getInstance(activity);
        // Only the class is kept, and it is used solely for the "Class" entry in each bundle.
        this.activityClass = activity.getClass();
    }

    private void logEvent(String name, Bundle bundle) {
        if(Utils.validateStringEmpty(name)) {
            return;
        }
        if(analytics != null) {
            // A name longer than 32 characters is cut to its first 31; for example, a 40-character
            // name is sent as 31 characters, while a name of exactly 32 characters is sent whole.
            String nameValidated = name.length() > 32 ? name.substring(0, 31) : name;
            analytics.logEvent(nameValidated, bundle);
        }
    }

    public void logAccess(String method) {
        Bundle bundle = new Bundle();
        bundle.putString("event", "access");
        bundle.putString("Class", activityClass.getSimpleName());

        logEvent(method, bundle);
    }

    public void logTap(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("event", "tap");
        bundle.putString("Class", activityClass.getSimpleName());

        logEvent(name, bundle);
    }

    public void logCustomEvent(String method, String event) {
        Bundle bundle = new Bundle();
        bundle.putString("event", event);
        bundle.putString("Class", activityClass.getSimpleName());

        logEvent(method, bundle);
    }
}
