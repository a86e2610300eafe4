/*
 * Loads notification history from the server, mirrors it in a local record store and reports
 * results to a CameraListCallback. loadAll and loadByKey pass the response to handleHistory, which
 * checks it and hands it to loadHistory to parse, sort descending and optionally store.
 * sendSchedule parses a list without storing it. rate and markRead change one entry on the server
 * first and then locally. Request failures go through handleError.
 */
package com.ellaren.domain.interactors;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.CameraSchedule;
import com.ellaren.domain.model.NotificationHistory;
import com.ellaren.domain.model.User;
import com.ellaren.utils.LenientObjectMapper;
import com.ellaren.utils.ModelSorter;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;

import app.data.access.RecordRepository;
import app.data.access.TrialRepository;
import app.api.NotificationHistoryApi;
import app.api2.ApiResponseHandler;

public class HistoryInteractor {
    /**
     * Both fields are set once in the constructor and shared by every request callback. listener
     * may be null, so each use comes after a null check.
     */
    private Activity activity;
    private CameraListCallback listener;

    public HistoryInteractor(Activity activity, CameraListCallback listener) {
        this.activity = activity;
        this.listener = listener;

        // onNotLoggedIn is called only when no user is stored; with a stored user the constructor does
        // nothing more.
        try {
            User user = TrialRepository.getTrial(activity);
            if (user != null) return;
            if (listener != null) {
                listener.onNotLoggedIn();
            }
        } catch (Exception e) {
            handleError(ResponseCode.ERROR_NOT_CREATED);
        }
    }

    /**
     * isMaster is passed to onHistoryLoaded unchanged. isClean decides whether the parsed list may
     * be written to the record store. An empty history_list returns an empty list at once and
     * skips parsing and storage.
     */
    private void loadHistory(JsonNode jsonNode, boolean isMaster, boolean isClean) throws IOException {

        JsonNode history_list = jsonNode.get("history_list");
        if (history_list.size() == 0) {
            if (listener != null) {
                listener.onHistoryLoaded(new ArrayList<NotificationHistory>(), isMaster);
            }
            return;
        }

        // Parses the node's text form with LenientObjectMapper; a parse failure throws IOException
        // to the caller.
        ArrayList<NotificationHistory> notifications = new LenientObjectMapper().readValue(history_list.toString(), new TypeReference<ArrayList<NotificationHistory>>() {
        });

        ModelSorter.sortDescending(notifications);

        // Records are only stored while the local store holds fewer than 100
        boolean success = (isClean && RecordRepository.countRecords(activity) < 100) ? RecordRepository.saveRecords(activity, notifications) : true;
        if (success) {
            if (listener != null) {
                listener.onHistoryLoaded(notifications, isMaster);
            }
        } else {
            if (listener != null) {
                listener.onError(ResponseCode.ERROR_NOT_CREATED);
            }
        }


    }


    /**
     * fullSync wipes all local records before loading, and the same flag becomes isMaster. Each of
     * these cases ends in onError(ERROR_NOT_CREATED): a response that is not a JsonNode, a missing
     * history_list, a failed delete or a parse failure.
     */
    private void handleHistory(Object response, boolean fullSync) {
        if (response instanceof JsonNode) {
            JsonNode jsonNode = (JsonNode) response;
            if (jsonNode.has("history_list")) {
                try {
                    // A partial sync never deletes. A full sync goes on only if the delete reports
                    // success.
                    if (!fullSync || RecordRepository.deleteAllRecords(activity)) {
                        loadHistory(jsonNode, fullSync, true);
                        return;
                    }
                } catch (IOException e) {

                }
            }
        }

        if (listener != null) {
            listener.onError(ResponseCode.ERROR_NOT_CREATED);
        }
    }

    /**
     * Deletes the notification on the server, then locally, and passes rating to onNotificationDeleted
     * unchanged.
     */
    public void rate(final NotificationHistory history, final int rating) {
        // The local record is removed only after the server confirms. On failure it stays, and
        // handleError reports the error.
        try {
            NotificationHistoryApi.deleteNotificationHistory(activity, history.getRowKey(), new ApiResponseHandler.ApiCallback() {
                @Override
                public void onFailure(Object error) {
                    handleError(error);
                }

                @Override
                public void onSuccess(Object response) {
                    RecordRepository.deleteRecord(activity, history);
                    if (listener != null) {
                        listener.onNotificationDeleted(rating);
                    }
                }
            });
        } catch (Exception e) {
            handleError(ResponseCode.ERROR_NOT_CREATED);
        }
    }

    /**
     * Unauthorized maps to onNotLoggedIn, the same callback used when no user is stored.
     */
    public void handleError(Object error) {
        if (listener != null) {
            if (Utils.isUnauthorized(error)) {
                listener.onNotLoggedIn();
            } else if (Utils.isNotHasPermission(error)) {
                listener.onFailure(error);
            } else {
                listener.onError(error);
            }
        }
    }

    /**
     * Full sync: the fetched list replaces all local records and is reported with isMaster true.
     */
    public void loadAll() {
        try {
            NotificationHistoryApi.fetchNotificationHistory(activity, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onFailure(Object error) {
                    handleError(error);
                }

                @Override
                public void onSuccess(Object response) {
                    handleHistory(response, true);
                }
            });
        } catch (Exception e) {
            handleError(ResponseCode.ERROR_NOT_CREATED);
        }
    }

    /**
     * Fetches the top notifications for one camera key and keeps the existing local records. The
     * result is stored only under the 100-record limit, and isMaster is false.
     */
    public void loadByKey(String cameraKey) {
        try {
            NotificationHistoryApi.fetchTopNotifications(activity, cameraKey, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onFailure(Object error) {
                    handleError(error);
                }

                @Override
                public void onSuccess(Object response) {
                    handleHistory(response, false);
                }
            });
        } catch (Exception e) {
            handleError(ResponseCode.ERROR_NOT_CREATED);
        }
    }

    /**
     * Requests history for a schedule and a promo flag and parses it with isClean false, so the
     * result is never stored. Errors go straight to onError, without the unauthorized or
     * permission mapping. With a null listener nothing is sent.
     */
    public void sendSchedule(CameraSchedule schedule, boolean isPromo) {
        if (listener == null) return;
        try {
            NotificationHistoryApi.fetchNotificationHistoryByType(activity, schedule, isPromo, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onFailure(Object error) {
                    listener.onError(error);
                }

                @Override
                public void onSuccess(Object response) {
                    try {
                        if (response instanceof JsonNode) {
                            JsonNode jsonNode = (JsonNode) response;
                            loadHistory(jsonNode, false, false);
                        }
                    } catch (Exception e) {
                        listener.onError(ResponseCode.ERROR_NOT_CREATED);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * After the server accepts, the same object is marked read and saved locally before
     * onNotificationRead receives it.
     */
    public void markRead(final NotificationHistory history) {
        try {
            NotificationHistoryApi.markNotificationHistory(activity, history.getRowKey(), new ApiResponseHandler.ApiCallback() {
                @Override
                public void onFailure(Object error) {
                    handleError(error);
                }

                @Override
                public void onSuccess(Object response) {
                    history.setRead(true);
                    RecordRepository.saveRecord(activity, history);
                    if (listener != null) {
                        listener.onNotificationRead(history);
                    }
                }
            });
        } catch (Exception e) {
            handleError(ResponseCode.ERROR_NOT_CREATED);
        }
    }
}
