/*
 * Adds and removes cameras on the EZ cloud account over HTTP, and passes device queries and
 * lifecycle calls on to the EZGlobalSDK singleton. Adding and deleting each have a wrapper that
 * first loads the logged-in user's token into a static field and then calls the worker. The worker
 * checks the serial, posts a multipart form through one lazily built, cached OkHttpClient, and
 * maps the reply's "msg" text onto the caller's callback. For add and delete, anything the
 * wrappers catch and any network or parse failure ends in onError.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import app.callback3.BindCallback;
import app.callback3.CameraActionCallback;
import app.callback3.DeviceCallback;
import app.oblatix.EZGlobalSDK;
import app.oblatix.InitCallback;
import app.logging.CodeValidator;
import app.log.Logger;
import app.error.PlayerError;
import app.error.PlayerErrors;

import app.api2.ApiClient;
import app.data.access.TrialRepository;

import com.ellaren.core.view.Utils;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApi {
    /**
     * Public and static, so any caller can set it; syncDevices acts only while it is true.
     */
    public static boolean online = false;
    /**
     * Written by the two Safe wrappers just before each request and read when the form body is
     * built, so a direct call to addDeviceBySerial or deleteDevice sends whatever token the last
     * wrapper stored.
     */
    private static String accessToken = null;
    /**
     * checkSerial must return 0 for the serial to be accepted; any other value is passed as the
     * second argument to PlayerErrors.create for the thrown exception.
     */
    private static CodeValidator validator;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes for the shared cache built below.
     */
    private static int cacheSize = 50 * 1024 * 1024;
    private static OkHttpClient httpClient;

    /**
     * Builds the client on first use and returns that same instance afterwards; synchronized so
     * that two first calls on different threads can't build two clients over the same cache
     * directory.
     */
    private static synchronized OkHttpClient getClient(Context context) {
        if (httpClient == null) {
            Cache cache = new Cache(context.getCacheDir(), cacheSize);
            httpClient = new OkHttpClient.Builder().cache(cache).build();
        }
        return httpClient;
    }

    /**
     * Reports any exception from loading the token or from serial and key validation as onError,
     * so callers never handle the checked exception; network results still arrive later through
     * the same callback.
     */
    public static void addDeviceSafe(Context context, String code, String key, CameraActionCallback deviceErrorHandler) {
        try {
            // The EZ cloud knows the app's user by the logged-in user's token.
            accessToken = TrialRepository.getTrial(context).getToken();
            addDeviceBySerial(context, code, key, deviceErrorHandler);
        } catch (Exception ignore) {
            deviceErrorHandler.onError();
        }
    }

    /**
     * Validation fails synchronously by throwing, while the request itself runs asynchronously:
     * the outcome reaches isDeviceAdded only from OkHttp's callback, after this method has
     * returned.
     */
    public static boolean addDeviceBySerial(Context context, String code, String key, CameraActionCallback isDeviceAdded) throws com.videogo.exception.a_2 {
        Logger.debug("OblatixAPI", "Enter addDeviceBySerialNonTransfer: ");
        int iCheckSerial = validator.checkSerial(code);
        if (0 != iCheckSerial) {
            PlayerError playerError = PlayerErrors.create(2, iCheckSerial);
            throw new com.videogo.exception.a_2("\u53c2\u6570\u9519\u8bef!", playerError);
        }
        // Only the add request carries a validation code, so only it rejects a null or empty key.
        if (TextUtils.isEmpty(key)) {
            Logger.debug("OblatixAPI", "addDeviceBySerialNonTransfer, invalid parameters deviceCode");
            PlayerError playerError = PlayerErrors.create(2, 400001);
            throw new com.videogo.exception.a_2("\u53c2\u6570\u9519\u8bef!", playerError);
        }

        // One shared cache and client, over the app cache directory, serve every call.
        OkHttpClient client = getClient(context);

        Request.Builder request = new Request.Builder()
                .delete()
                .url(ApiClient.hostOf("https://open.ezvizlife.com/api/lapp/device/add"));
        // Form fields are the stored token, the serial as given, and the key sent as the
        // validation code.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("accessToken", accessToken)
                .addFormDataPart("deviceSerial", code)
                .addFormDataPart("validateCode", key)
                .build();
        request.post(body);
        // enqueue returns at once, and onResponse or onFailure runs later on an OkHttp worker
        // thread, so the callback implementations must not touch Android views directly.
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json = Utils.responseToJsonObject(response);
                // A response with no JSON body, or with no "msg" field, is reported as an error.
                if (json != null && json.has("msg")) {
                    try {
                        String message = json.getString("msg");
                        // Matching uses the exact English message text, not a status code: a reply
                        // whose msg is "The device has been added by yourself." counts as success,
                        // and any other wording, even with different capitalization, goes to
                        // onError.
                        switch (message) {
                            case "Operation succeeded":
                            case "The device has been added by yourself.":
                                isDeviceAdded.onSuccess(null);
                                break;
                            case "The device is offline.":
                                isDeviceAdded.onDeviceOffline();
                                break;
                            default:
                                isDeviceAdded.onError();
                                break;
                        }
                    } catch (JSONException ignore) {
                        isDeviceAdded.onError();
                    }
                } else {
                    isDeviceAdded.onError();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Reached on connection failures, timeouts and cancelled calls, which all get the
                // same onError as a bad reply.
                isDeviceAdded.onError();
            }
        });

        return false;
    }

    /**
     * Loads the token and catches errors the same way addDeviceSafe does; the result comes only
     * through isDeviceDeleted.
     */
    public static boolean deleteDeviceSafe(Context context, String code, CameraActionCallback isDeviceDeleted) {
        try {
            // The EZ cloud knows the app's user by the logged-in user's token.
            accessToken = TrialRepository.getTrial(context).getToken();
            deleteDevice(context, code, isDeviceDeleted);
        } catch (Exception ignore) {
            isDeviceDeleted.onError();
        }
        return false;
    }

    /**
     * Deleting needs only the serial, so there is no key check and the form has just two fields.
     */
    public static void deleteDevice(Context context, String code, CameraActionCallback isDeviceDeleted) throws com.videogo.exception.a_2 {
        Logger.debug("OblatixAPI", "Enter deleteDeviceNonTransfer");
        int iCheckSerial = validator.checkSerial(code);
        if (0 != iCheckSerial) {
            PlayerError playerError = PlayerErrors.create(2, iCheckSerial);
            throw new com.videogo.exception.a_2("\u53c2\u6570\u9519\u8bef!", playerError);
        }

        OkHttpClient client = getClient(context);

        Request.Builder request = new Request.Builder().delete().url(ApiClient.hostOf("https://open.ezvizlife.com/api/lapp/device/delete"));
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("accessToken", accessToken)
                .addFormDataPart("deviceSerial", code)
                .build();
        request.post(body);
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json = Utils.responseToJsonObject(response);
                // As with adding, a response with no JSON body or no "msg" field is reported as an error.
                if (json != null && json.has("msg")) {
                    try {
                        String message = json.getString("msg");
                        switch (message) {
                            // a device the user doesn't own is reported like a successful delete
                            case "Operation succeeded":
                            case "The user doesn't own the device.":
                                isDeviceDeleted.onSuccess(null);
                                break;
                            // An offline device gets no separate path here, unlike adding; every
                            // other message is an error.
                            default:
                                isDeviceDeleted.onError();
                                break;
                        }
                    } catch (JSONException ignore) {
                        isDeviceDeleted.onError();
                    }
                } else {
                    isDeviceDeleted.onError();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                isDeviceDeleted.onError();
            }
        });
    }

    /**
     * Hands the binding details to the SDK's init, and calls onUnavailable on bindCallback when
     * getService returns null.
     */
    public static void bindDevice(Context context, String code, String key, String description, BindCallback bindCallback) {
        if (getService() != null) {
            getService().init(context, code, key, description, new InitCallback() {
            });
        } else {
            bindCallback.onUnavailable();
        }
    }

    public static void release() {
        if (getService() != null) {
            getService().release();
        }
    }

    /**
     * Does nothing unless online is true and an SDK instance exists.
     */
    public static void syncDevices() {
        if (DeviceApi.online && getService() != null) {
            getService().release();
        }
    }

    /**
     * getDeviceInfo runs synchronously on the calling thread, which is why DeviceTaskRunner calls
     * this from its own thread; success means only that the call returned without throwing.
     */
    public static void handleDeviceCall(String code, DeviceCallback deviceCallback) {
        try {
            if (getService() != null) {
                getService().getDeviceInfo(code);
                deviceCallback.onSuccess();
            } else {
                deviceCallback.onFailure();
            }
        } catch (com.videogo.exception.a_2 exception) {
            // Picks the callback by the value of a(). Two pairs of values each share one callback,
            // and any value not listed, such as 120025, falls through to onFailure, the same
            // callback used when there is no SDK instance.
            switch (exception.a()) {
                case 120020:
                    deviceCallback.onError120020();
                    break;
                case 120021:
                    deviceCallback.onError120021();
                    break;
                case 120022:
                case 120024:
                    deviceCallback.onError120022Or120024();
                    break;
                case 120023:
                case 120029:
                    deviceCallback.onError120023Or120029();
                    break;
                case 120002:
                    deviceCallback.onError120002();
                    break;
                default:
                    deviceCallback.onFailure();
                    break;
            }
        }
    }

    /**
     * Each use above checks this for null and calls it again, rather than keeping the instance in
     * a field.
     */
    public static EZGlobalSDK getService() {
        return EZGlobalSDK.getInstance();
    }
}
