/*
 * Static helpers for Android screens: they post RecyclerView adapter notifications, run a location
 * permission and settings check, debounce clicks, convert and format dates, parse JSON from
 * strings and OkHttp responses, match server message codes, and build colors and background
 * drawables from whitelabel data. Most helpers are independent, but two groups share static state.
 * isClickBlocked(String) sets the click flag and clickButtonReleased later clears it. accessGPS
 * creates the shared GoogleApiClient and sets gpsKitkatEnable, and resetApiClientKitkat clears
 * both so the next accessGPS call rebuilds the client and checks the settings again.
 */
package com.ellaren.core.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import app.contract.LocationCallback2;

import com.ellaren.EllarenApplication;
import com.ellaren.domain.interactors.ResponseCode;
import com.ellaren.domain.model.Whitelabel;
import com.ellaren.global.R;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.utils.DialogHelper;
import com.ellaren.utils.LenientObjectMapper;
import com.ellaren.utils.JsonMapperHolder;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mikepenz.iconics.IconicsDrawable;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Utils {
    /**
     * Shared click-debounce flag for the whole process; set by isClickBlocked(String) and cleared
     * by setClickBlocked or clickButtonReleased.
     */
    private static boolean isClickBlocked = false;

    /**
     * Request code passed to startResolutionForResult when the location settings dialog is shown,
     * so the activity can match the result in onActivityResult.
     */
    public static final int REQUEST_LOCATION = 199;
    /**
     * Request code passed to requestPermissions for PERMISSIONS_GPS, matched in the activity's
     * permission result callback.
     */
    public static final int REQUEST_GPS_LOCATION = 1006;

    /**
     * Lazily created by locationRequest() and then reused by every caller, including
     * mLocationSettingsRequestBuilder.
     */
    private static LocationRequest mLocationRequest;
    private static GoogleApiClient googleApiClient;

    /**
     * Set to true once a location settings check ends with any status other than
     * RESOLUTION_REQUIRED; accessGPS returns it, and only resetApiClientKitkat sets it back to
     * false.
     */
    public static boolean gpsKitkatEnable = false;

    /**
     * Returns without doing anything when there is no view or adapter, or when the activity is
     * null, finishing or destroyed. The notify is posted to the RecyclerView's queue so it runs
     * later on the UI thread rather than inside the caller's layout or scroll pass. Clearing the
     * recycled view pool first makes the list inflate fresh views instead of rebinding cached
     * ones. Any exception at run time, such as an out-of-range position, is swallowed.
     */
    public static void MyNotifyDataItemChange(Activity activity, final RecyclerView recyclerView, final int position) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        if (!activityIsActive(activity)) return;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (recyclerView.getRecycledViewPool() != null) {
                        recyclerView.getRecycledViewPool().clear();
                    }
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyItemChanged(position);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Same deferred pattern as MyNotifyDataItemChange, but signals an insertion at position, so
     * the adapter data must already contain the new item when the posted runnable runs.
     */
    public static void MyNotifyDataItemInserted(Activity activity, final RecyclerView recyclerView, final int position) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        if (!activityIsActive(activity)) return;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The pool is cleared again at run time because the check made before posting
                    // may be stale by then.
                    if (recyclerView.getRecycledViewPool() != null) {
                        recyclerView.getRecycledViewPool().clear();
                    }
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyItemInserted(position);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Same deferred pattern, signalling a removal; the adapter data must no longer contain the
     * item when the runnable runs.
     */
    public static void MyNotifyDataItemRemoved(Activity activity, final RecyclerView recyclerView, final int position) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        if (!activityIsActive(activity)) return;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (recyclerView.getRecycledViewPool() != null) {
                        recyclerView.getRecycledViewPool().clear();
                    }
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyItemRemoved(position);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Same deferred pattern for a full refresh: every visible row is rebound, and the pool is
     * cleared so no cached view is reused.
     */
    public static void MyNotifyDataSetChanged(Activity activity, final RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        if (!activityIsActive(activity)) return;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (recyclerView.getRecycledViewPool() != null) {
                        recyclerView.getRecycledViewPool().clear();
                    }
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Lets the connection callback reach the client through the static field when it reconnects
     * after a suspension.
     */
    static GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    /**
     * Both location permissions are requested together; accessGPS treats either one as enough.
     */
    public static final String[] PERMISSIONS_GPS =
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * question is a string resource id for the explanation dialog, and 0 means no dialog is shown.
     * When activityIsActive reports the activity as not active, the method builds and connects the
     * shared client once, starts an asynchronous settings check and returns the current
     * gpsKitkatEnable. That value only becomes true after a callback has arrived, so the first
     * call returns false and a later call returns true. Otherwise it returns false without
     * location permission, or asks for the last location and returns true.
     */
    public static boolean accessGPS(final Activity activity, final int question, final LocationCallback2 callback) {
        if (!activityIsActive(activity)) {

            if (googleApiClient == null) {
                //noinspection deprecation
                googleApiClient = new GoogleApiClient.Builder(activity)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                // Reconnects through the static field, so it acts on whatever
                                // client is stored at that moment.
                                getGoogleApiClient().connect();
                            }
                        })
                        .build();
                googleApiClient.connect();
            }

            // Once a check has passed, later calls skip the settings request until
            // resetApiClientKitkat clears the flag.
            if (!gpsKitkatEnable) {
                LocationSettingsRequest.Builder builder = mLocationSettingsRequestBuilder();
                // setAlwaysShow(true) asks Play services to show the enable-location dialog
                // without the "never" option.
                builder.setAlwaysShow(true);
                PendingResult<LocationSettingsResult> result =
                        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult locationSettingsResult) {
                        final Status status = locationSettingsResult.getStatus();
                        switch (status.getStatusCode()) {
                            // The user must change a setting, so the explanation dialog is shown
                            // only when a message id was given; the status is passed along so the
                            // dialog can start its resolution.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                if (question != 0) {
                                    showQuestionWithStatus(activity, question, status);
                                }
                                break;
                            // Every other status code, including success, counts as enabled: the
                            // flag is set and the callback fires, at most once per result.
                            default:
                                gpsKitkatEnable = true;
                                if (callback != null) {
                                    callback.onGpsEnabled();
                                }
                                break;
                        }
                    }
                });
            }
            return gpsKitkatEnable;
        }

        // Permission is missing only when neither fine nor coarse location is granted; either one
        // alone lets the flow continue.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (question != 0) {
                showQuestion(activity, question, null);
            }
            return false;
        }

        if (activityIsActive(activity)) {
            LocationServices.getFusedLocationProviderClient(activity).getLastLocation();
            // Makes sure the shared request with its intervals exists before location updates are
            // requested.
            locationRequest();
        }

        return true;
    }

    /**
     * Always asks the question, so the user sees the explanation dialog when permission or
     * settings are missing.
     */
    public static boolean accessGPS(Activity activity, LocationCallback2 callback) {
        return accessGPS(activity, true, callback);
    }

    public static boolean accessGPS(Activity activity, boolean withQuestion, LocationCallback2 callback) {
        // Picks the message id from the activity type: BaseActivity subclasses get
        // msg_gps_liberation_another, other activities get msg_gps_liberation, and withQuestion
        // false passes 0 so no dialog is shown.
        return accessGPS(activity, withQuestion ? (activity instanceof BaseActivity ? R.string.msg_gps_liberation_another : R.string.msg_gps_liberation) : 0, callback);
    }

    public static boolean activityIsActive(Activity activity) {
        return activityIsActive(activity, "");
    }

    /**
     * Returns false for a null activity, or for one that is finishing or already destroyed; the
     * short-circuit order keeps isDestroyed from being called on null.
     */
    public static boolean activityIsActive(Activity activity, String className) {
        boolean ret = (activity == null) || activity.isFinishing();
        if (!ret)
            ret = activity.isDestroyed();
        return !ret;
    }

    static void setClickBlocked(boolean clickBlocked) {
        isClickBlocked = clickBlocked;
    }

    static void showQuestionWithStatus(final Activity activity, final int textId, final Status status) {
        showQuestion(activity, textId, status);
    }

    /**
     * Shows a dialog whose only button is OK. While the activity is active, OK requests
     * PERMISSIONS_GPS with REQUEST_GPS_LOCATION. Otherwise, if a status was given, OK starts that
     * status's resolution with REQUEST_LOCATION. A failure to send the resolution intent is
     * ignored, so the dialog then just closes.
     */
    private static void showQuestion(final Activity activity, final int textId, final Status status) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, DialogHelper.getDialogTheme());
        alertDialogBuilder.setMessage(textId);
        alertDialogBuilder.setPositiveButton(activity.getResources().getString(R.string.ok), (dialog, which) -> {
            if (Utils.activityIsActive(activity)) {
                activity.requestPermissions(PERMISSIONS_GPS, REQUEST_GPS_LOCATION);
            } else if (status != null) {
                try {
                    status.startResolutionForResult(activity, REQUEST_LOCATION);
                } catch (IntentSender.SendIntentException e) {
                    //ignore
                }
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Clears the click flag after time milliseconds. new Handler() binds to the calling thread's
     * Looper and throws on a thread without one, and the catch then clears the flag at once
     * instead of leaving clicks blocked forever. The source argument is not read.
     */
    public static void clickButtonReleased(int time, String source) {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setClickBlocked(false);
                }
            }, time);

        } catch (Exception e) {
            isClickBlocked = false;
        }

    }

    /**
     * Accepts epoch milliseconds as Long, Double (fraction dropped, so 1500.9 becomes 1500) or
     * numeric String. Any other type, including null, leaves dt at 0 and yields the epoch instant.
     * A String that does not parse falls back to the current time.
     */
    public static Date convertDate(Object data) {
        Calendar calendar = Calendar.getInstance();

        try {
            Long dt = 0L;
            if (data instanceof Long) {
                dt = (Long) data;
            } else if (data instanceof Double) {
                dt = (long) ((double) (Double) data);
            } else if (data instanceof String) {
                dt = Long.parseLong((String) data);
            }
            calendar.setTimeInMillis(dt);

        } catch (Exception e) {
            calendar.setTime(new Date());
        }

        return calendar.getTime();
    }

    /**
     * Uses a compact yyyyMMddHHmmss pattern with Locale.US so the digits stay ASCII whatever the
     * device locale.
     */
    public static String getActualRoundHourUTC() {
        return getActualRoundHourUTC(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US));
    }

    /**
     * Takes the current UTC time, goes back 3 minutes and zeroes the seconds and milliseconds. For
     * example, 12:02:45.500 UTC gives 11:59:00 and the string ends in 115900. The minutes are
     * kept, so the result is not cut to a whole hour. The time zone of the passed formatter is
     * changed to UTC as a side effect, and the method returns "" if anything throws.
     */
    public static String getActualRoundHourUTC(SimpleDateFormat sdf) {
        try {
            TimeZone utc = TimeZone.getTimeZone("UTC");
            Calendar cal = Calendar.getInstance(utc);
            cal.add(Calendar.MINUTE, -3);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            sdf.setTimeZone(utc);
            String timestamp = sdf.format(cal.getTime());
            return timestamp;
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Formats the date as day/month/year in the default locale, for example 05/03 for the fifth of
     * March.
     */
    public static String getDateFormated(Date value) {
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return format.format(value);
    }

    /**
     * Formats in UTC as ISO-8601 with milliseconds and a literal Z suffix, and returns null
     * instead of throwing for a null date.
     */
    public static String getDateUtcFormat(Date date) {
        if (date == null)
            return null;

        java.text.DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        return df.format(date);

    }

    /**
     * Returns the single mapper kept by JsonMapperHolder, so every stringToJsonNode call shares
     * one mapper.
     */
    private static LenientObjectMapper getJsonMapperInstance() {
        return JsonMapperHolder.INSTANCE.getJsonMapper();
    }

    /**
     * Turns a response payload into text for the is* checks below: null becomes "" and any other
     * object goes through toString, so an enum gives its name unless it overrides toString.
     */
    public static String getMessageString(Object data) {
        String message = "";
        if (data == null) {
            message = "";
        } else if (data instanceof String) {
            message = (String) data;
        } else if (data instanceof Enum<?>) {
            message = data.toString();
        } else {
            message = String.valueOf(data);
        }
        return message;
    }

    /**
     * Keeps only ASCII digits, so "(11) 98-7" becomes "11987". Input with no digits, such as
     * "abc", gives "0" rather than "". A null argument throws inside the try and gives "".
     */
    public static String getOnlyNumbers(String text) {
        try {
            text = text.replaceAll("[^0-9]", "");
            if (Utils.validateStringEmpty(text)) {
                text = "0";
            }
        } catch (Exception e) {
            text = "";
        }
        return text;
    }

    /**
     * Returns the width in pixels of the default display's metrics for the activity's window,
     * which can differ from the width of the activity's own view.
     */
    public static int getWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * True only when the app runs as a white label, a whitelabel object is present, and its
     * primary color is neither the literal text "null" nor shorter than 6 characters, which is
     * what parserColor needs to parse a color.
     */
    public static boolean hasWhiteLabelColor(Whitelabel whitelabel) {
        return !(!EllarenApplication.isWhiteLabel || whitelabel == null || whitelabel.getMobileColorPrimary().equals("null") || whitelabel.getMobileColorPrimary().length() < 6);

    }

    /**
     * Same gate as hasWhiteLabelColor, but for the header picture: it must be non-empty and not
     * the literal text "null".
     */
    public static boolean hasWhiteLabelPicture(Whitelabel whitelabel) {
        return !(!EllarenApplication.isWhiteLabel || whitelabel == null || whitelabel.getMobileHeader().equals("null") || whitelabel.getMobileHeader().length() <= 0);

    }

    /**
     * Test-and-set debounce: the first call sets the flag and returns false so the click goes
     * ahead, and every later call returns true until the flag is cleared by clickButtonReleased or
     * setClickBlocked. The source argument is not read.
     */
    public static boolean isClickBlocked(String source) {
        if (isClickBlocked) {
            return true;
        }
        isClickBlocked = true;
        return false;
    }

    /**
     * darkness is one minus the weighted brightness (0.299 R, 0.587 G, 0.114 B) over 255. For pure
     * red, 1 - 76.245/255 is about 0.70, so it counts as dark; white gives 0, so it does not. The
     * value 0.5 itself counts as dark, and alpha is ignored.
     */
    public static boolean isDarkColor(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return !(darkness < 0.5);
    }

    /**
     * Each of the is* checks below compares the payload's text from getMessageString with one
     * ResponseCode constant's toString, so a null payload matches only a constant whose text is
     * "".
     */
    public static boolean isEmailAlreadyRegister(Object data) {
        return Utils.getMessageString(data).equals(ResponseCode.RETURN_MESSAGE_MAIL_ALREADY_REGISTERED.toString());
    }

    public static boolean isEmailAlreadyRegisterOtherWhitelabel(Object data) {
        return Utils.getMessageString(data).equals(ResponseCode.RETURN_MESSAGE_MAIL_ALREADY_REGISTERED_IN_OTHER_WHITELABEL.toString());
    }

    /**
     * Requires the whole string to match the platform EMAIL_ADDRESS pattern, not just part of it.
     */
    public static boolean isEmailValid(String email) {
        return (Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    public static boolean isInternetError(Object data) {
        return Utils.getMessageString(data).equals(ResponseCode.NOTHING_INTERNET.toString());
    }

    /**
     * Reads only the first JSON value, so text that begins with an object or array returns true
     * even if more text follows it. Strings, numbers and literals return false, and malformed or
     * empty text returns false through the JSONException.
     */
    public static boolean isJson(String text) {
        try {
            Object json = new JSONTokener(text).nextValue();
            if (json instanceof JSONObject) {
                return true;
            } else if (json instanceof JSONArray) {
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Like isJson, but true only when the first value is an array.
     */
    public static boolean isJsonArray(String text) {
        try {
            Object json = new JSONTokener(text).nextValue();
            if (json instanceof JSONArray) {
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean isNotHasPermission(Object data) {
        return Utils.getMessageString(data).equals(ResponseCode.NO_HAS_PERMISSION.toString());
    }

    public static boolean isPhoneAlreadyRegister(Object data) {
        return Utils.getMessageString(data).equals(ResponseCode.RETURN_MESSAGE_PHONE_ALREADY_REGISTERED.toString());
    }

    public static boolean isServerError(Object data) {
        return Utils.getMessageString(data).equals(ResponseCode.INTERNAL_SERVER_ERROR.toString());
    }

    /**
     * Two distinct response codes both count as unauthorized.
     */
    public static boolean isUnauthorized(Object data) {
        String message = getMessageString(data);
        return message.equals(ResponseCode.UNAUTHORIZED.toString()) || message.equals(ResponseCode.UNAUTHORIZED1.toString());
    }

    public static boolean isUnknown(Object data) {
        return Utils.getMessageString(data).equals(ResponseCode.UNKNOWN.toString());
    }

    /**
     * The lookaheads require at least 6 characters, at least one digit and at least one uppercase
     * ASCII letter. "Abc123" matches, while "abc123" (no uppercase) and "Ab1" (too short) do not.
     */
    public static boolean isValidPassword(String pass) {
        String patternx = "^.*(?=.{6,})(?=.*\\d)(?=.*[A-Z]).*$";
        Pattern p = Pattern.compile(patternx);
        Matcher m = p.matcher(pass);
        return m.matches();
    }

    public static boolean isValidPhone(String phone) {
        // Matches a two-digit area code in parentheses whose digits are 1 to 9, then a space, an
        // optional 9, another space, and a number of the form dddd-dddd whose first digit is 3 to
        // 9. For example, "(11) 9 9123-4567" matches.
        String patternx = "^\\([1-9]{2}\\) [9]{0,1} [3-9]{1}[0-9]{3}\\-[0-9]{4}$";
        Pattern p = Pattern.compile(patternx);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * Created once and shared: high accuracy, updates wanted every 10000 ms and accepted as often
     * as every 2000 ms. Changing these values affects every later caller, because the object is
     * not copied.
     */
    public static LocationRequest locationRequest() {
        if (mLocationRequest == null) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(10000);
            mLocationRequest.setFastestInterval(2000);
        }
        return mLocationRequest;
    }

    /**
     * Builds a fresh builder on each call around the shared request, so callers such as accessGPS
     * can set options like setAlwaysShow without affecting one another.
     */
    public static LocationSettingsRequest.Builder mLocationSettingsRequestBuilder() {
        LocationRequest request = locationRequest();
        LocationSettingsRequest.Builder result = new LocationSettingsRequest.Builder();
        result.addLocationRequest(request);
        return result;
    }

    /**
     * Strings shorter than 6 characters return black. Otherwise a missing '#' is added, so
     * "1A2B3C" becomes "#1A2B3C". Text that is long enough but not valid hex makes
     * Color.parseColor throw IllegalArgumentException, and a null string throws before that.
     */
    public static int parserColor(String color) {
        return !(color.length() < 6) ? android.graphics.Color.parseColor(!color.contains("#") ? "#" + color : color) : android.graphics.Color.BLACK;
    }

    /**
     * Uses the same input handling as convertDate, then drops the millisecond part, so 1234
     * becomes 1000. Unparseable strings give the current time with its milliseconds kept, because
     * the catch runs after the zeroing was skipped.
     */
    public static long removeMilliSeconds(Object data) {
        Calendar calendar = Calendar.getInstance();
        try {
            Long dt = 0L;
            if (data instanceof Long) {
                dt = (Long) data;
            } else if (data instanceof Double) {
                dt = (long) ((double) (Double) data);
            } else if (data instanceof String) {
                dt = Long.parseLong((String) data);
            }
            calendar.setTimeInMillis(dt);
            calendar.set(Calendar.MILLISECOND, 0);

        } catch (Exception e) {
            calendar.setTime(new Date());
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Removes the dynamic shortcut with id "myLocation". It does nothing when the activity is
     * inactive or there is no ShortcutManager, and swallows any exception from the removal.
     */
    public static void removeShortCutRequestHelp(Activity activity) {
        try {
            if (!activityIsActive(activity)) {
                return;
            }

            ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
            List<String> shortcutIds = new ArrayList<String>();
            shortcutIds.add("myLocation");

            if (shortcutManager == null) {
                return;
            }

            shortcutManager.removeDynamicShortcuts(shortcutIds);
        } catch (final Exception ignored) {
        }
    }

    /**
     * Drops the shared client and the enabled flag, so the next accessGPS call builds a new client
     * and runs the settings check again.
     */
    public static void resetApiClientKitkat() {
        googleApiClient = null;
        gpsKitkatEnable = false;
    }

    /**
     * Reads the whole body as a string, which uses up the body, and parses it with the shared
     * mapper. A missing body, an empty or non-JSON body, or a null response gives null. The
     * response status is not checked here.
     */
    public static JsonNode responseToJsonNode(Response response) {
        JsonNode jsonNode = null;
        try {
            String text;
            if (response.body() != null) {
                text = response.body().string();
            } else {
                text = "";
            }

            jsonNode = stringToJsonNode(text);
        } catch (final Exception e) {
        }
        return jsonNode;
    }

    /**
     * Reads the body only for a successful response; an unsuccessful body is closed unread. In
     * that case, or with no body, the text stays "" and the result is null. Any read or parse
     * failure also gives null.
     */
    public static JSONObject responseToJsonObject(Response response) {
        JSONObject json = null;

        try {
            String text = "";
            if (response != null && response.isSuccessful() && response.body() != null) {
                text = response.body().string();
            } else if (response != null && response.body() != null) {
                response.body().close();
            }

            json = stringToJsonObject(text);
        } catch (final Exception e) {
        }
        return json;
    }

    public static int setColorForLuminance(String colorHex) {
        return setColorForLuminance(colorHex, false);
    }

    /**
     * Compares white and black against the background and returns whichever contrasts more, which
     * suits text drawn on that background. With logoContrast, the background color itself is
     * returned unless the hex contains FFFFFF or white's contrast on it is at most 1.2, in which
     * case the black-or-white choice applies. Parse errors leave the result black.
     */
    public static int setColorForLuminance(String colorHex, boolean logoContrast) {
        int color = Color.BLACK;
        try {
            int colorBackground = Utils.parserColor(colorHex);
            double contrastWhite = ColorUtils.calculateContrast(Utils.parserColor("#FFFFFF"), colorBackground);
            double contrastBlack = ColorUtils.calculateContrast(Utils.parserColor("#000000"), colorBackground);
            if (!logoContrast) {
                color = Utils.parserColor(contrastWhite > contrastBlack ? "#FFFFFF" : "#000000");
            } else {
                if (colorHex.contains("FFFFFF") || !(contrastWhite > 1.2)) {
                    color = Utils.parserColor(contrastWhite > contrastBlack ? "#FFFFFF" : "#000000");
                } else {
                    // Enough contrast against white: keep the background color itself
                    color = colorBackground;
                }
            }

        } catch (Exception e) {
        } finally {
            // A result of 0 (fully transparent) is replaced with opaque black; this check runs
            // even after an exception.
            if (color == 0) {
                color = Color.BLACK;
            }
        }

        return color;
    }

    /**
     * Applies a left-to-right gradient from white to the whitelabel primary color; when
     * hasWhiteLabelColor fails, the background is left as it is.
     */
    public static void setGradient(View view, Whitelabel whitelabel) {
        if (hasWhiteLabelColor(whitelabel)) {
            setGradient(view, "FFFFFF", whitelabel.getMobileColorPrimary());
        }
    }

    /**
     * Both colors go through parserColor, so short strings become black and invalid hex throws
     * before the null-view check. A null view throws IllegalArgumentException instead of being
     * skipped.
     */
    public static void setGradient(View view, String startColor, String endColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gradientDrawable.setColors(new int[]{Utils.parserColor(startColor), Utils.parserColor(endColor)});

        if (view != null) {
            view.setBackground(gradientDrawable);
        } else {
            throw new IllegalArgumentException("Unknown view");
        }
    }

    /**
     * Dates in the future are clamped to now first. When postTrue is set, the time becomes
     * 00:00:00 if hourIgnore is true and 23:59:59 if it is false, in the default time zone.
     * Milliseconds are not reset, and when postTrue is false only the clamping applies. A null
     * value throws.
     */
    public static Date setHour(Date value, boolean hourIgnore, boolean postTrue) {
        Date date = value;
        if (date.after(new Date())) {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        if (postTrue) {
            calendar.set(Calendar.HOUR_OF_DAY, (hourIgnore ? 0 : 23));
            calendar.set(Calendar.MINUTE, (hourIgnore ? 0 : 59));
            calendar.set(Calendar.SECOND, (hourIgnore ? 0 : 59));
        }
        date = calendar.getTime();
        return date;
    }

    /**
     * Defaults to the wild_sand color resource with a black contour; because Color.BLACK is
     * non-zero, the contour is always drawn here.
     */
    public static void setSettingsIconIO(Context context, ImageView imgDrawable, int iconIO) {
        setSettingsIconIO(context, imgDrawable, iconIO, R.color.wild_sand, Color.BLACK);
    }

    /**
     * iconIO is the string resource holding the icon identifier, and color is a color resource id
     * resolved through the context. A non-zero colorContour adds a 2 px outline, and the icon is
     * set on the view as a bitmap. A null view or context does nothing.
     */
    public static void setSettingsIconIO(Context context, ImageView imgDrawable, int iconIO, int color, int colorContour) {
        if (imgDrawable != null && context != null) {
            IconicsDrawable iconView = new IconicsDrawable(context);
            iconView.icon(context.getResources().getString(iconIO));
            iconView.color(context.getResources().getColor(color));
            if (colorContour != 0) {
                iconView.contourColor(colorContour);
                iconView.contourWidthPx(2);
            }
            imgDrawable.setImageBitmap(iconView.toBitmap());
        }
    }

    public static void setSettingsTextIO(Context context, TextView txtText, int iconIO) {
        setSettingsTextIO(context, txtText, 0, iconIO);
    }

    /**
     * iconLast, when non-zero, is a string resource for the text. iconIO goes straight to
     * setTextColor, so it is used as a color int rather than a resource id. A null view or context
     * does nothing.
     */
    public static void setSettingsTextIO(Context context, TextView txtText, int iconLast, int iconIO) {
        if (txtText != null && context != null) {
            if (iconLast != 0) {
                txtText.setText(context.getResources().getString(iconLast));
            }
            txtText.setTextColor(iconIO);
        }
    }

    /**
     * Applies the whitelabel primary color as a flat background only when hasWhiteLabelColor
     * passes.
     */
    public static void setShape(View view, Whitelabel whitelabel) {
        if (hasWhiteLabelColor(whitelabel)) {
            setShape(view, whitelabel.getMobileColorPrimary());
        }
    }

    /**
     * Sets a rectangle with a 2 px corner radius filled with the parsed color, replacing the
     * view's background. A color shorter than 6 characters gives black.
     */
    public static void setShape(View view, String color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(2);
        shape.setColor(parserColor(color));
        StateListDrawable newSel = new StateListDrawable();
        int[] triggeredState = new int[0];
        newSel.addState(triggeredState, shape);
        view.setBackground(shape);

    }

    /**
     * The stroke is added only for a non-zero width; the corner radius is in pixels, and the
     * result replaces the view's background.
     */
    public static void setShapeRounded(View view, float rounded, int colorStroke, int widthStroke, int colorBack) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        if (widthStroke != 0) {
            drawable.setStroke(widthStroke, colorStroke);
        }
        drawable.setColor(colorBack);
        drawable.setCornerRadius(rounded);
        view.setBackground(drawable);
    }

    public static void setShapeRoundedButton(View view, float rounded, int colorBack) {
        // A colorBack of 0 (transparent) leaves the view's current background as it is.
        if (colorBack != 0) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(colorBack);
            drawable.setCornerRadius(rounded);
            view.setBackground(drawable);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static JSONArray stringToJsonArray(String text) {
        JSONArray json = null;
        try {
            if (!validateStringEmpty(text) && isJson(text)) {
                json = new JSONArray(text);
            }
        } catch (final Exception e) {
        }

        return json;
    }

    /**
     * Returns null for empty, "null" or non-JSON text and for any mapper failure; otherwise it
     * parses the tree with the shared mapper.
     */
    public static JsonNode stringToJsonNode(String text) {
        JsonNode jsonNode = null;
        try {
            if (!validateStringEmpty(text) && isJson(text)) {
                jsonNode = getJsonMapperInstance().readTree(text);
            }
        } catch (final Exception e) {
        }
        return jsonNode;
    }

    /**
     * Returns null for empty, "null" or non-JSON text. Array text passes isJson but fails the
     * JSONObject constructor, so it also returns null.
     */
    public static JSONObject stringToJsonObject(String text) {
        JSONObject json = null;
        try {
            if (!validateStringEmpty(text) && isJson(text)) {
                json = new JSONObject(text);
            }
        } catch (final Exception e) {
        }

        return json;
    }

    /**
     * Subtracts 80 from each channel, stopping at 0, so (100, 50, 200) becomes (20, 0, 120).
     * Color.rgb makes the result fully opaque, dropping any alpha in the input.
     */
    public static int toneDownColor(int color) {
        try {
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            int red = Math.max(r - 80, 0);
            int green = Math.max(g - 80, 0);
            int blue = Math.max(b - 80, 0);
            return Color.rgb(red, green, blue);
        } catch (Exception e) {
        }
        return 0;
    }

    public static boolean validateStringEmpty(String text) {
        // Treats "null" in any case and with surrounding spaces as empty, so "  Null " is true. A
        // string of only spaces is false, because the isEmpty check runs before trimming.
        return (text == null || text.isEmpty() || text.trim().toUpperCase().equals("NULL"));
    }
}
