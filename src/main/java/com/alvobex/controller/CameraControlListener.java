/*
 * Declares the callbacks that a camera screen's controls report to: lifecycle steps, playback and
 * seeking, snapshot and recording, mute and fullscreen, and the choice of a device, a date or a
 * new record list.
 */
package com.alvobex.controller;

import app.subscription.Subscription;

import java.util.Calendar;
import java.util.List;

import records.RecordKind;

/**
 * Interface for all the user interaction with the remote camera
 */
public interface CameraControlListener {

    void onReady();
    void onStop();
    void onRetry();
    void setMuted(boolean muted);
    void setRecording(boolean recording);
    void onAlertCountdownEnd();
    void onChatClick();
    void onSnapshot();
    void onNextFrame();
    void onPrevious();
    void onPlay();
    void seekTo(long pos);
    void onStopRecord();
    void setFullscreen(boolean fullscreen);
    void onPause();
    void onResume();
    void onDeviceSelected(Subscription subscription);
    void onClose();
    void onListUpdated(List<RecordKind> recordList);
    void onDateSelected(Calendar selectedDate);

    /**
     * Single method with no arguments that signals some operation has finished.
     */
    interface Callback {
        void onDone();
    }
}
