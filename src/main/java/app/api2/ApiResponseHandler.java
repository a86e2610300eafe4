/*
 * Turns OkHttp responses into ApiCallback results and offers shortcuts for sending requests. Every
 * public helper ends in request, which hands ApiClient.execute an OkHttp Callback. That callback
 * sends responses to handleResponse and turns transport errors into ResponseCode values.
 * handleResponse treats a successful status whose body has success set to false as a failure. It
 * maps error statuses to ResponseCode values, mostly through handleError, which prefers a message
 * found in the body. Any callback may be null, and then the result is dropped.
 */
package app.api2;

import android.content.Context;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.ResponseCode;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class ApiResponseHandler {

    /**
     * onFailure receives either a String message or a ResponseCode, so implementations must check
     * which one they got. onSuccess receives a JsonNode or null.
     */
    public interface ApiCallback {
        void onSuccess(Object data);
        void onFailure(Object error);
    }

    static void onResponse(Call call, Response response, ApiCallback callback){
        handleResponse(call, response, callback);
    }

    private static void handleResponse(Call call, Response response, ApiCallback callback) {

        Enum aEnum = null;
        if (response.isSuccessful()) {
            // If the body cannot be turned into a JsonNode, the status code decides the outcome
            // further down.
            JsonNode jsonNode = Utils.responseToJsonNode(response);
            if (jsonNode != null) {
                // A body with "success": false is a failure even on a successful HTTP status
                if (jsonNode.has("success") && jsonNode.get("success").asBoolean() == false) {
                    String errorMessage = null;

                    // When message is itself JSON, the text comes from its inner message field.
                    // For example, {"success":false,"message":{"message":"x"}} fails with "x". If
                    // there is no inner field, a fixed text is used.
                    if (jsonNode.has("message") && Utils.isJson(jsonNode.get("message").toString())) {
                        JsonNode messageNode = jsonNode.get("message");

                        if (!messageNode.has("message")) {
                            errorMessage = "Erro no backend";
                        } else {
                            jsonNode = jsonNode.get("message");
                            errorMessage = jsonNode.get("message").asText();
                        }
                    } else {
                        errorMessage = jsonNode.has("message") ? jsonNode.get("message").asText() : null;
                    }

                    if (callback != null) {
                        // With no message text at all, the failure is reported as
                        // ResponseCode.RESPONSE_FALSE instead of a string.
                        callback.onFailure(errorMessage != null? errorMessage : ResponseCode.RESPONSE_FALSE);
                    }
                } else {
                    // Any parsed body without success set to false counts as success, including a
                    // body that lacks the field, and is passed on as the JsonNode.
                    if (callback != null)
                        callback.onSuccess(jsonNode);
                }
            } else if (response.code() == 204 || response.code() == 200) {
                // With no parsed body, 200 and 204 succeed with null data. Any other successful
                // code fails with ERROR_NOT_CREATED.
                if (callback != null)
                    callback.onSuccess(null);
            } else {
                aEnum = ResponseCode.ERROR_NOT_CREATED;
                if (callback != null)
                    callback.onFailure(aEnum);
            }
        } else {
            // For unsuccessful statuses, 400, 404 and unlisted codes map to ERROR_NOT_CREATED, 403
            // maps to NO_HAS_PERMISSION, and 500 to 502 map to SERVER_ERROR_CONNECTION.
            // handleError may replace each of these with a code named in the body.
            switch (response.code()) {
                case 404:
                    handleError(ResponseCode.ERROR_NOT_CREATED, response, callback);
                    break;
                case 400:
                    handleError(ResponseCode.ERROR_NOT_CREATED, response, callback);
                    break;
                case 401:
                    // A 401 never reads the body. It cancels the call, closes the response and
                    // reports UNAUTHORIZED directly.
                    if (call != null)
                        call.cancel();
                    response.close();
                    aEnum = ResponseCode.UNAUTHORIZED;
                    if (callback != null)
                        callback.onFailure(aEnum);
                    break;
                case 403:
                    handleError(ResponseCode.NO_HAS_PERMISSION, response, callback);
                    break;
                case 500:
                case 501:
                case 502:
                    handleError(ResponseCode.SERVER_ERROR_CONNECTION, response, callback);
                    break;
                default:
                    handleError(ResponseCode.ERROR_NOT_CREATED, response, callback);
                    break;
            }
        }
    }

    /**
     * With a null callback, the outcome of this GET is discarded.
     */
    public static void get(Context context, String endPoint) {
        getWithCallback(context, endPoint, null);
    }

    /**
     * send chooses POST for a non-null body but GET when jsonObject is null.
     */
    public static void post(Context context, String endPoint, JSONObject jsonObject) {

        send(context, endPoint, jsonObject, null);
    }

    public static void request(Context context, String endPoint, JSONObject jsonObject,
                               ApiClient.HttpMethod httpMethod, ApiCallback callback) {
        try {
            ApiClient.execute(context, endPoint, jsonObject, httpMethod, new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    int status = response.code();
                    ApiResponseHandler.onResponse(call, response, callback);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        ResponseCode errorCode;
                        if (e instanceof UnknownHostException) {
                            errorCode = ResponseCode.NOTHING_INTERNET;
                        } else {
                            errorCode = ResponseCode.BAD_REQUEST;
                        }
                        callback.onFailure(errorCode);
                    }
                }
            });
        } catch (Exception e) {
            // This handles errors thrown synchronously by execute, such as a JSONException. A
            // message equal to the toString of ERROR_ACCESS_MAIN_THREAD maps to that code, and
            // anything else maps to ERROR_NOT_CREATED.
            if(callback != null) {
                String message = e.getMessage();
                if (message.equals(ResponseCode.ERROR_ACCESS_MAIN_THREAD.toString())) {
                    callback.onFailure(ResponseCode.ERROR_ACCESS_MAIN_THREAD);
                    e.printStackTrace();
                } else {
                    callback.onFailure(ResponseCode.ERROR_NOT_CREATED);
                }
            }
        }
    }

    public static void send(Context context, String endpoint, JSONObject jsonObject,
                            ApiCallback callback) {
        ApiClient.HttpMethod httpMethod;
        // The method follows from the body: no body means GET, and a body means POST.
        if (jsonObject == null) {
            httpMethod = ApiClient.HttpMethod.GET;
        } else {
            httpMethod = ApiClient.HttpMethod.POST;
        }
        request(context, endpoint, jsonObject, httpMethod, callback);
    }

    public static void sendWithMethod(Context context, String endpoint,
                            ApiClient.HttpMethod httpMethod, ApiCallback callback) {
        // A null body is passed, but ApiClient still sends a JSON body holding only app_version
        // for DELETE, POST, PUT and PATCH.
        request(context, endpoint, null, httpMethod, callback);
    }

    public static void getWithCallback(Context context, String endPoint, ApiCallback callback) {
        request(context, endPoint,
                null, ApiClient.HttpMethod.GET, callback);
    }

    /**
     * With a parsed body and a non-empty message, a ResponseCode whose toString equals that
     * message replaces the default. For example, the message "UNAUTHORIZED" yields UNAUTHORIZED
     * when the enum keeps its default toString. An unmatched message still reports the default
     * enum. With no parsed body, the callback gets the default code's string instead of the enum.
     * The return value is the message or the default's text, and the callers here ignore it.
     */
    private static String handleError(Enum responseCode, Response response, ApiCallback callback) {
        JsonNode jsonNode = Utils.responseToJsonNode(response);
        String error = responseCode.toString();
        if (jsonNode != null) {
            if (callback != null) {
                // asText on a missing node is avoided by falling back to "", which the length
                // check then treats as no message.
                String message = jsonNode.has("message") ? jsonNode.get("message").asText() : "";
                if(message.length() > 0) {
                    error = message;
                    for (Enum pacote : ResponseCode.values()) {
                        if (pacote.toString().equals(message)) {
                            responseCode = pacote;
                            break;
                        }
                    }
                }
                callback.onFailure(responseCode);
            }
        } else {
            if (callback != null) callback.onFailure(error);
        }
        return error;
    }
}
