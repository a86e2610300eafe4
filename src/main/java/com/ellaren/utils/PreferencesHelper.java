package com.ellaren.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    /**
     * Reads the "com.ellaren.global" file, and a missing key returns 0.
     */
    public static int getInt(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("com.ellaren.global", Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }
    /**
     * apply() writes to disk in the background, but getInt sees the new value immediately.
     */
    public static void putInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences("com.ellaren.global", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

}
