/*
 * Decides whether location can be used, combining a stored "gpsEnabled" preference, the runtime
 * location permissions and the device's location services state.
 */
package com.ellaren.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.nlopez.smartlocation.SmartLocation;

@Deprecated
public class LocationHelper {

    private static final String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Returns false whenever the preference is 1 or any exception occurs. A value of 2 follows the
     * services state directly. Any other value, including the 0 returned for a missing key, first
     * checks permissions and then also follows the services state.
     */
    public static boolean isLocationEnabled(Activity activity) {
        boolean enabled = false;
        try {
            // stored setting: 2 follows the location services state, 1 means disabled
            if (PreferencesHelper.getInt(activity, "gpsEnabled") == 2) {
                enabled = SmartLocation.with(activity).location().state().locationServicesEnabled();
            } else if (PreferencesHelper.getInt(activity, "gpsEnabled") == 1) {
                enabled = false;
            } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, 1);
                enabled = false;
            } else {
                enabled = SmartLocation.with(activity).location().state().locationServicesEnabled();
            }
        } catch (Exception ex) {
            enabled = false;
        }
        return enabled;
    }

}
