/*
 * Binds one camera to an embedded player and, unless in grid mode, a scrollable timeline, and
 * routes events between them according to the configured brand. Configuration arrives through
 * setParameters, which renders the player and may start a live stream, or through
 * setupWithTimeline, which only binds the timeline. Timeline events pick what the player plays: a
 * live source, a recorded video URL or a preview image. Player events move the timeline forward,
 * queue the next record near the end of a video, and drive a one-second Timer. For ZOWEE cameras,
 * Tutk stream events run a reconnect loop counted by reconnectCount and are passed on to an
 * optional external callback.
 */
package com.alvobex.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.DetectionTimeline;
import com.ellaren.global.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.alvobex.player.EllarenPlayer;
import com.alvobex.player.PlayerListenerAdapter;
import com.alvobex.player.CameraPlayer;
import com.alvobex.timeline.Timeline;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import listener.TimelineListener;
import records.Record;
import records.RecordKind;
import app.subscription.SubscriptionUtils;
import app.camera.CameraEventHandler;

/**
 * A layout that connects a EllarenPlayer with a Timeline and routes player, timeline and Tutk
 * events according to the camera brand. Most public methods read settings directly, so
 * setParameters or setupWithTimeline must run first.
 */
public class CameraView extends RelativeLayout {

    /**
     * Shared configuration read by nearly every method, often without a null check. It stays null
     * until setParameters, setupWithTimeline or setNewVideoUrl stores one.
     */
    private CameraConfig settings;

    /**
     * Host callbacks. Several handlers below call it without a null check, so setListener must run
     * before the player or timeline can fire those events.
     */
    private CameraControlListener listener;
    private Timeline timeline;
    private EllarenPlayer player;

    /**
     * Last record queued by onProgress for auto-advance. setRotation scrolls the timeline back to
     * its start.
     */
    private Record currentRecord;
    /**
     * Record now playing, used as the base for findNextRecordAfter when the next record is queued
     * or the end of recordings is checked.
     */
    private Record selectedRecord;

    /**
     * Preview preload for the latest record batch. It is null when no task is pending, because
     * cancelPreviewTask clears it on both completion and cancel.
     */
    private PreviewPreloadTask previewTask;

    /**
     * One-second tick that moves the timeline. It is null when stopped, and isTimerRunning only
     * tests for null.
     */
    private Timer timer;
    /**
     * Last preview key sent to the player, so the same image is not requested twice in a row.
     */
    private String previewUrl;
    /**
     * Set by onRecordSelected. While true, the first thumbnail of a record is used instead of the
     * one at the current timeline time.
     */
    private boolean previewFound = false;
    /**
     * Frame captured by getFirstScreenshot; null until that runs.
     */
    private Bitmap screenshot;

    /**
     * Passed to updatePlayback for ZOWEE and IC3. onAlarmStatusChanged sets both flags.
     */
    private boolean volumeOn = false;
    /**
     * When true, updateVolumeStatus disables the volume button for every brand.
     */
    private boolean volumeDisabled = false;
    /**
     * Set true by onBuffering and cleared by onStarted and stopCameraStream. While true,
     * non-forced live requests for ZOWEE and IC3 do nothing, and timeline moves stop the camera
     * stream first.
     */
    private boolean cameraOff;
    /**
     * When true, onProgress queues no further record.
     */
    private boolean suppressEvents;
    /**
     * Start time of the last record shown by onTimeChanged. The ZOWEE gap message uses it to
     * measure the distance to an empty position.
     */
    private double lastPosition = 0;

    /**
     * Consecutive Tutk reconnect attempts. It is raised by onSessionLost and reconnecting stops,
     * reset by onStreamStarted and final stops, and checked by reconnect.
     */
    private int reconnectCount = 0;

    /**
     * Optional external receiver. tutkListener forwards most Tutk events to it.
     */
    private CameraEventHandler.CameraListener tutkCallback;

    public CameraView(Context context) {
        super(context);
        init(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Must complete before any other method runs, because timeline and player are looked up from
     * the inflated layout and used without null checks in many places.
     */
    private void init(Context context) {
        inflate(context, R.layout.camera_view, this);

        timeline = findViewById(R.id.timeline);
        player = findViewById(R.id.player);
    }

    /**
     * Configures the player from settings and then binds it by brand. A timestamp of 0 means live,
     * so only then is a stream started here; a nonzero timestamp leaves positioning to the
     * timeline's onLoaded.
     */
    private void renderCamera() {
        if (settings != null) {
            settings.getDevice().getId();
        }

        player.setCameraTitle(settings.getDevice().getName());
        player.setEventListener(playerListener);
        player.setHasConfigButton(settings.getLiveView());
        player.setHasBackButton(settings.getShowControls());
        player.setHasFullScreenButton(settings.getFullScreen());

        // ZOWEE binds through Tutk with tutkListener, INTELBRAS_IC3 binds as a live camera, and
        // every other brand goes through bindCamera.
        switch (settings.getBrand()) {
            case ZOWEE:
                player.bindTutkCamera(settings, tutkListener);
                player.showLoading();
                if (settings.getTimestamp() == 0) {
                    startStream();
                }
                break;
            case INTELBRAS_IC3:
                player.bindLiveCamera(settings);
                player.showLoading();
                if (settings.getTimestamp() == 0) {
                    startStream();
                }
                break;
            default:
                player.bindCamera(settings);
                player.showLoading();
                // For live non-VIDEO brands, the device's isActive flag chooses a P2P source over
                // a plain live stream. The same choice is repeated in startStream, onData,
                // setRecording and onLiveRequested.
                if (settings.getBrand() != CameraConfig.CameraBrand.VIDEO) {
                    if (settings.getTimestamp() == 0) {
                        if (settings.getDevice().isActive()) {
                            player.setSourceFromP2PStream(SubscriptionUtils.couponOrEmpty(settings.getDevice()));
                        } else {
                            player.setSourceFromLiveStream(SubscriptionUtils.couponOrEmpty(settings.getDevice()));
                        }
                    }
                }
                // VIDEO configurations have no timeline at all and play a single URL.
                if (settings.getBrand() == CameraConfig.CameraBrand.VIDEO) {
                    timeline.setVisibility(View.GONE);
                    player.setSourceFromVideoURL(SubscriptionUtils.couponOrEmpty(settings.getDevice()));
                }
        }
    }

    /**
     * Stores settings without rendering the player. In grid mode the timeline is neither shown nor
     * given a listener, so no timeline events reach this view.
     */
    public void setupWithTimeline(CameraConfig settings, boolean isMasterTenant) {
        this.settings = settings;

        if (!settings.getGrid()) {
            setupTimeline(isMasterTenant);
        }
    }

    private void setupTimeline(boolean isMasterTenant) {
        timeline.setVisibility(View.VISIBLE);
        timeline.setListener(timelineListener);
        timeline.bind(settings, isMasterTenant);
    }

    /**
     * Null or empty batches start nothing. When the task finishes, cancelPreviewTask(false) only
     * drops the reference, so a finished task is never cancelled.
     */
    private void getPreviewsFor(final List<Record> records) {
        if (records == null) {
            return;
        }

        if (records.isEmpty()) {
            return;
        }

        previewTask = new PreviewPreloadTask(new PreviewPreloadTask.CompletionListener() {
            @Override
            public void onComplete() {
                cancelPreviewTask(false);
            }
        });

        previewTask.execute(player, settings, records);
    }

    public void startStream() {
        startStream(false);
    }

    /**
     * With auto refresh and a non-grid timeline, the live switch is handed to timeline.goLive and
     * the player is not touched here. Otherwise DEFAULT and HIKVISION always reload their source.
     * ZOWEE and IC3 start only when the camera is not flagged off, or when forced. Any other brand
     * does nothing on this path.
     */
    public void startStream(boolean shouldForce) {
        if (player == null || settings == null) {
            return;
        }

        if (settings.getAutoRefresh() && !settings.getGrid() && timeline != null) {
            timeline.goLive(false);
        } else {
            if ((settings.getBrand() == CameraConfig.CameraBrand.DEFAULT ||
                    settings.getBrand() == CameraConfig.CameraBrand.HIKVISION)) {
                player.showLoading();
                if (settings.getDevice().isActive()) {
                    player.setSourceFromP2PStream(SubscriptionUtils.couponOrEmpty(settings.getDevice()));
                } else {
                    player.setSourceFromLiveStream(SubscriptionUtils.couponOrEmpty(settings.getDevice()));
                }

            } else {
                if (!cameraOff || shouldForce) {
                    if (settings.getBrand() == CameraConfig.CameraBrand.ZOWEE) {
                        // A forced ZOWEE start shows a reconnect count of 0 before connecting. A
                        // forced IC3 start stops the running stream before starting it again.
                        if (shouldForce) {
                            player.showReconnectCount(0);
                        }
                        player.showLoading();
                        player.connectTutk();
                    } else if (settings.getBrand() == CameraConfig.CameraBrand.INTELBRAS_IC3) {
                        if (shouldForce) {
                            player.stopLiveStream();
                        }
                        player.showLoading();
                        player.startLiveStream();
                    }
                }
            }
        }
    }

    public void setParameters(CameraConfig settings) {
        this.settings = settings;

        renderCamera();
    }

    /**
     * The timeline is paused first. For ZOWEE and IC3 the tick timer and camera stream are also
     * stopped before player playback stops; other brands only stop playback.
     */
    public void pause() {
        if (settings == null) {
            return;
        }

        if (timeline != null) {
            timeline.pause();
        }
        if (settings.getBrand() == CameraConfig.CameraBrand.ZOWEE ||
                settings.getBrand() == CameraConfig.CameraBrand.INTELBRAS_IC3) {
            stopTimer();
            stopCameraStream();
        }
        player.stopPlayback();
    }

    /**
     * When the timeline is live and its data is loaded, resuming moves it forward instead of
     * restarting playback. If it is not yet loaded, a fresh stream is started. VIDEO and non-live
     * states just resume the player.
     */
    public void resume() {
        if (settings == null) {
            return;
        }

        if (timeline != null) {
            timeline.resume();
        }

        if (timeline != null && timeline.isLive()
                && settings.getBrand() != CameraConfig.CameraBrand.VIDEO) {
            if (timeline.isInitialized()) {
                // Target is the wall clock plus 600,000 ms (10 × 60 × 1000), with the first scroll
                // flag set, unlike the timer ticks.
                final long updatedTime = System.currentTimeMillis() + (10 * 60 * 1000);
                timeline.scrollToTime(updatedTime, true, false);
            } else {
                startStream();
            }
        } else {
            player.resumePlayback();
        }
    }

    public void showTimeline() {
        player.showLoading();
        timeline.setVisibility(View.VISIBLE);
    }

    public void setTimelineInfo(DetectionTimeline bean) {
        if (player != null) {
            player.setTimelineInfo(bean);
        }
    }

    /**
     * Returns the frame taken by getFirstScreenshot, which onDisconnect calls; null before that.
     */
    public Bitmap getScreenshot() {
        return screenshot;
    }

    /**
     * Full screen hides the timeline, and leaving it shows the timeline again, even if it was
     * hidden for grid or VIDEO.
     */
    public void setFullScreen(boolean isFullScreen) {
        timeline.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        player.setFullScreen(isFullScreen);
    }

    /**
     * Without a timeline every range counts as empty.
     */
    public boolean hasRecordsBetween(double start, double end) {
        if (timeline != null) {
            return timeline.hasRecordsBetween(start, end);
        }

        return false;
    }

    public void unsubscribeCamera(int domainId) {
        if (timeline != null) {
            timeline.unsubscribeCamera(domainId);
        }
    }

    public void setCameraTitle(String name) {
        player.setCameraTitle(name);
    }

    /**
     * Only ZOWEE and IC3 show the highlight. Playback pauses once the timeline reports it is done,
     * while the volume button is turned off at once.
     */
    public void showHighlight() {
        if (settings.getBrand() == CameraConfig.CameraBrand.ZOWEE ||
                settings.getBrand() == CameraConfig.CameraBrand.INTELBRAS_IC3) {
            timeline.showHighlight(new CameraControlListener.Callback() {
                @Override
                public void onDone() {
                    player.pausePlayback();
                }
            });
            player.setStatusBtnVolume(false);
        }
    }

    /**
     * The playback volume update applies only to ZOWEE and IC3, but the volume button state
     * follows volumeDisabled for every brand.
     */
    public void updateVolumeStatus() {
        if (settings.getBrand() == CameraConfig.CameraBrand.ZOWEE ||
                settings.getBrand() == CameraConfig.CameraBrand.INTELBRAS_IC3) {
            player.updatePlayback(volumeOn, volumeDisabled);
        }
        player.setStatusBtnVolume(!volumeDisabled);
    }

    /**
     * Stops the stream and closes any Tutk connection before deciding whether to retry. Example:
     * after six lost sessions reconnectCount is 6, so disconnectTutk is consulted; a true result
     * or a missing player ends the loop, otherwise the count drops to 0 and startStream runs
     * again.
     */
    public void reconnect() {
        stopCameraStream();

        if (getTutkConnection() != null) {
            getTutkConnection().close();
        }
        // After several failed attempts, only retry while the player still allows it
        if (reconnectCount > 5) {
            if (player == null || player.disconnectTutk()) {
                return;
            }
            reconnectCount = 0;
        }

        startStream();
    }

    public void getFirstScreenshot() {
        screenshot = player.captureFrame();
    }

    /**
     * Reads the timeline's time, not the player's playback position.
     */
    public Calendar getCurrentPosition() {
        return timeline.getTime();
    }

    /**
     * Posted to the timeline so the reset runs on its message queue after any pending work.
     */
    public void refreshTimeline() {
        settings.setLiveView(true);
        timeline.post(new Runnable() {
            @Override
            public void run() {
                timeline.resetForParameters();
            }
        });
    }

    /**
     * Releases the preview task, timer, timeline and player before the settings check, so an
     * unconfigured view still frees them. Only ZOWEE and IC3 then stop the camera stream.
     */
    public void release() {
        cancelPreviewTask(true);

        stopTimer();

        if (timeline != null) {
            timeline.clearAll();
        }

        if (player != null) {
            player.releaseAll();
        }

        if (settings == null) {
            return;
        }

        if (settings.getBrand() == CameraConfig.CameraBrand.ZOWEE ||
                settings.getBrand() == CameraConfig.CameraBrand.INTELBRAS_IC3) {
            stopCameraStream();
        }
    }

    public void reloadRecords() {
        timeline.reloadRecords();
    }

    /**
     * Runs after the timeline fails to load: it switches settings to a live full-screen view,
     * then, on the timeline's queue, resets it, jumps to now, unsubscribes the device and starts a
     * stream.
     */
    private void restartLive() {
        settings.setEnabled(false);
        settings.setFullScreen(true);
        settings.setShowControls(true);
        settings.setLiveView(true);

        settings.setEnabled(false);
        settings.setFullScreen(true);
        settings.setShowControls(true);
        settings.setLiveView(true);

        timeline.post(new Runnable() {
            @Override
            public void run() {
                timeline.resetForParameters();
                timeline.scrollToNow();

                if (settings != null && settings.getDevice() != null) {
                    unsubscribeCamera(settings.getDevice().getId());
                }

                startStream();
            }
        });
    }

    /**
     * With thumbnails, the key is the URL of the thumbnail findThumbnail picks. Without them, the
     * key is built from the device name. Example: device "cam1.stream" becomes "cam1", which gives
     * "cam1.stream_" plus the formatted start time plus ".jpg".
     */
    private String getPreviewKey(Record record) {
        if (record.getThumbnails() != null && record.getThumbnails().size() > 0) {
            RecordKind thumbnail = findThumbnail(record.getThumbnails());
            if (thumbnail != null) {
                return thumbnail.getUrl();
            }
            return null;
        }

        // Without thumbnails, the preview is the stream snapshot taken at the record's position
        String dateFormat = SubscriptionUtils.formatTimestamp((long) record.getStartTime());
        String fileName = settings.getDevice().getName().replace(".stream", "");
        return fileName + ".stream_" + dateFormat + ".jpg";
    }

    // Returns the thumbnail covering the current timeline time, or the last one
    private RecordKind findThumbnail(List<RecordKind> thumbnails) {
        // Start times are expected in ascending order; the first adjacent pair that brackets the
        // time wins.
        final int total = thumbnails.size();

        // Example: for thumbnails starting at 1000, 2000 and 3000 and a current time of 2500, the
        // pair 2000/3000 matches and 2000 is returned. For 500 or 3500 no pair matches, so 3000,
        // the last one, is returned.
        final long current = timeline.getTime().getTimeInMillis();

        for (int n = 0; n < total; n++) {
            RecordKind left = thumbnails.get(n);
            RecordKind right = null;

            if (n < total - 1) {
                right = thumbnails.get(n + 1);
            }

            if (right == null) {
                break;
            }

            if (left.getStartTime() <= current && right.getStartTime() > current) {
                return left;
            }
        }

        // An empty list gives null, which makes getPreviewKey return null.
        return total > 0 ? thumbnails.get(total - 1) : null;
    }

    /**
     * Without auto refresh it returns early, because startTimer never creates a timer in that
     * case. Otherwise any timer is cancelled and the field cleared, so a later startTimer builds a
     * new Timer.
     */
    private void stopTimer() {
        if (settings == null) {
            return;
        }

        if (!settings.getAutoRefresh()) {
            return;
        }

        if (isTimerRunning()) {
            timer.cancel();

            if (isTimerRunning()) {
                timer.purge();
            }
        }
        timer = null;
    }

    private boolean isTimerRunning() {
        return timer != null;
    }

    /**
     * shouldCancel false is the completion path and only drops the reference. true cancels a task
     * that is still running. Any exception from the task is swallowed, and the field is cleared in
     * every case.
     */
    private void cancelPreviewTask(boolean shouldCancel) {
        try {
            if (previewTask != null) {
                if (!previewTask.isCancelled() && shouldCancel) {
                    previewTask.onCancelled();
                    previewTask.cancel(true);
                }
            }
        } catch (Exception ignored) {}

        previewTask = null;
    }

    /**
     * Runs only under auto refresh, and replaces any existing timer, so at most one ticks. The
     * task starts at once, repeats every 1000 ms on the Timer's thread, and posts its timeline
     * work to the timeline's queue.
     */
    private void startTimer() {
        if (settings == null) {
            return;
        }

        if (!settings.getAutoRefresh()) {
            return;
        }

        stopTimer();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (timeline == null) {
                    return;
                }
                if (timeline.isInitialized()) {
                    timeline.post(new Runnable() {
                        @Override
                        public void run() {
                            // Live mode follows the wall clock. Otherwise each tick adds 1000 ms
                            // to the timeline time; for example 12:00:00 becomes 12:00:01,
                            // tracking playback at normal speed.
                            if (isLive()) {
                                timeline.scrollToTime(new Date().getTime(), false, true);
                            } else {
                                final long next = timeline.getTime().getTimeInMillis() + 1000;
                                timeline.scrollToTime(next, false, true);
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    public boolean isLive() {
        return timeline.isLive();
    }

    /**
     * Non-VIDEO configurations are ignored entirely and settings stays unchanged.
     */
    public void setNewVideoUrl(CameraConfig parameters) {
        if (parameters.getBrand() == CameraConfig.CameraBrand.VIDEO) {
            settings = parameters;
            timeline.setVisibility(View.GONE);
            player.setSourceFromVideoURL(SubscriptionUtils.couponOrEmpty(parameters.getDevice()));
            player.resumePlayback();
        }
    }

    public void setFullScreenVideo(boolean isFullScreen) {
        player.setFullScreen(isFullScreen);
    }

    /**
     * Returns 0 for every brand except VIDEO.
     */
    public long getCurrentVideoPosition() {
        long currentVideoPosition = 0;
        if (settings.getBrand() == CameraConfig.CameraBrand.VIDEO) {
            currentVideoPosition = player.getCurrentPosition();
        }
        return currentVideoPosition;
    }

    public CameraConfig getParameters() {
        return settings;
    }

    /**
     * Player callbacks. Several forward to host methods with different names, such as onCompletion
     * to onRetry and setLoading to setMuted, so check both sides before renaming either.
     */
    private PlayerListenerAdapter playerListener = new PlayerListenerAdapter() {

        @Override
        public void onPrepared() {
            player.showLoadedState();
        }

        // The argument is treated as an error. A non-recoverable codec error, or an unexpected
        // error while streaming, ends with a message. Any other error while streaming reloads the
        // live source. Without streaming, a source error shows a message, an unexpected error
        // shows the loaded state, and anything else shows the generic message.
        @Override
        public void onData(Object err) {
            // Re-arms the onProgress next-record check after a failure.
            suppressEvents = false;

            ExoPlaybackException error = null;

            // The type is matched on its simple class name before casting. A failure while
            // inspecting the error is swallowed and falls through to the general handling below.
            if (err.getClass().getSimpleName().contains(ExoPlaybackException.class.getSimpleName())) {
                error = (ExoPlaybackException) err;
                try {
                    if (error.type == ExoPlaybackException.TYPE_RENDERER && error.getRendererException() != null) {
                        if (error.getRendererException().getCause() instanceof MediaCodec.CodecException) {
                            MediaCodec.CodecException codecException = (MediaCodec.CodecException) error.getRendererException().getCause();
                            if (!codecException.isRecoverable()) {
                                String errorMessage;
                                // Empty diagnostic info, or info without the "_1010" marker, gives
                                // the generic message; only info with the marker gives the
                                // size-specific one.
                                if (Utils.validateStringEmpty(codecException.getDiagnosticInfo()) || !codecException.getDiagnosticInfo().contains("_1010")) {
                                    errorMessage = getContext().getString(R.string.error_play_video);
                                } else {
                                    errorMessage = getContext().getString(R.string.error_play_video_size);
                                }
                                player.showStatusMessage(errorMessage);
                                return;
                            }
                        }
                    } else if (player.isStreamingActive() && error.type == ExoPlaybackException.TYPE_UNEXPECTED) {
                        String errorMessage = getContext().getString(R.string.error_play_video);
                        player.showStatusMessage(errorMessage);
                        return;
                    }
                } catch (Exception ignored) {
                }
            }

            // While streaming, the stream is rebuilt from the same isActive choice used by
            // renderCamera.
            if (player.isStreamingActive()) {
                player.stopPlayback();
                player.showLoadingState(true);
                if (settings.getDevice().isActive()) {
                    player.setSourceFromP2PStream(SubscriptionUtils.couponOrEmpty(settings.getDevice()));
                } else {
                    player.setSourceFromLiveStream(SubscriptionUtils.couponOrEmpty(settings.getDevice()));
                }
            } else {
                if (error != null) {
                    if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                        player.showStatusMessage(getContext().getString(R.string.error_play_video));
                        return;
                    } else if (error.type == ExoPlaybackException.TYPE_UNEXPECTED) {
                        player.showLoadedState();
                        return;
                    }
                }
                player.showStatusMessage(getContext().getString(R.string.error_play_video));
            }
        }

        @Override
        public void onStarted() {
            // Clears the camera-off flag that onBuffering set, so startStream and onLiveRequested
            // act again without forcing.
            cameraOff = false;
            player.showStatusMessage(getContext().getString(R.string.error_load_library));
        }

        @Override
        public void onCompletion() {
            listener.onRetry();
        }

        @Override
        public void setLoading(boolean isLoading) {
            if (listener != null) {
                listener.setMuted(isLoading);
            }
        }

        // true starts the tick timer. For VIDEO, false is turned into true after showing the
        // loaded state and speed control, so the host hears setRecording(true). For example, a
        // VIDEO player reporting false still reaches the host as true.
        @Override
        public void setMute(boolean started) {
            if (started) {
                startTimer();
            } else {
                if (settings != null) {
                    if (settings.getBrand() == CameraConfig.CameraBrand.VIDEO) {
                        player.showLoadedState();
                        player.setVisibilitySpeedVideo(true);
                        started = true;
                    }
                }
            }

            listener.setRecording(started);
        }

        @Override
        public void setLooping(boolean volumeEnabled) {
            // The player reports whether volume is available, and the inverse is stored before the
            // button state is refreshed.
            volumeDisabled = !volumeEnabled;

            updateVolumeStatus();
        }

        @Override
        public void onBuffering() {
            cameraOff = true;
        }

        @Override
        public void onSeekComplete() {
            if (listener != null) {
                listener.onSnapshot();
            }
        }

        @Override
        public void onPausePlayback() {
            listener.onStopRecord();
        }

        @Override
        public void onStopPlayback() {
            listener.onNextFrame();
        }

        // Only with auto refresh, a loaded timeline and no user scroll in progress. The look-ahead
        // window is speed × 10,000 ms: at speed 1, a 60,000 ms video at position 51,000 has 9,000
        // ms left, which is within 10,000, so the next record is queued. At speed 2 the window is
        // 20,000 ms.
        @Override
        public void onProgress(long duration, long position) {
            if (!settings.getAutoRefresh()) {
                return;
            }

            if (timeline.isInitialized() && !timeline.isScrolling()) {

                // Close to the end of the video: queue the next record
                if (duration - position <= (player.getSpeedVideo() * 10000)
                        && !suppressEvents) {

                    // The flag makes the next record queue only once per video. It is cleared
                    // again by setRotation, onData, onLiveRequested and onRecordSelected. If
                    // findNextRecordAfter returns null, the flag stays set, so nothing is queued again
                    // until one of those runs.
                    suppressEvents = true;
                    currentRecord = timeline.findNextRecordAfter(selectedRecord);
                    if (currentRecord != null) {
                        selectedRecord = currentRecord;
                        player.setProgressiveUrl(currentRecord.getVideoUrl());
                    }
                }

                // Keeps the timeline cursor on playback. Example: a record starting at 1,000,000
                // with position 51,000 scrolls to 1,051,000.
                Record record = timeline.getCurrentRecord();
                if (record != null) {
                    timeline.scrollToTime(record.getStartTime() + position, true, true);
                }
            }
        }

        @Override
        public void seekTo(long position) {
            if (listener != null) {
                listener.seekTo(position);
            }
        }

        @Override
        public void onRelease() {
            listener.onPrevious();
        }

        @Override
        public void onAspectChanged(boolean stopped, boolean ready) {

            // The timer stops only when the player stops. A VIDEO player that is not ready is
            // prepared again. setSpeakerOn always passes false for ready.
            if (stopped && isTimerRunning()) {
                stopTimer();
            } else {
                if (settings != null) {
                    if (settings.getBrand() == CameraConfig.CameraBrand.VIDEO && !ready) {
                        player.showLoading();
                    }
                }
            }
        }

        // When not waiting for load, seeks into the current record so playback starts at the
        // chosen thumbnail. Example: record start 100,000 and thumbnail 130,000 give a diff of
        // 30,000; if the video lasts 30,000 ms or less, playback jumps to the next record,
        // otherwise it seeks to 30,000 and stays in its loading state.
        @Override
        public void setFullScreen(boolean waitForLoaded) {

            boolean shouldShowLoaded = true;

            if (!waitForLoaded) {
                Record record = timeline.getCurrentRecord();
                if (record != null) {
                    if (record.getThumbnails() != null && !record.getThumbnails().isEmpty()) {

                        RecordKind selectedThumbnail;

                        if (previewFound) {
                            selectedThumbnail = record.getThumbnails().get(0);
                        } else {
                            selectedThumbnail = findThumbnail(record.getThumbnails());
                        }

                        if (selectedThumbnail != null) {

                            final long diff = (long) (selectedThumbnail.getStartTime() - record.getStartTime());
                            if (diff > 0) {
                                long total = player.getVideoDuration();
                                if (total <= diff) {
                                    // onRecordSelected with a null next record falls back to the
                                    // closest day record. Afterwards selectedRecord is set back to
                                    // the current record, replacing the value onRecordSelected
                                    // stored.
                                    timelineListener.onRecordSelected(timeline.findNextRecordAfter(record), false);
                                    selectedRecord = record;
                                    return;
                                }

                                player.seekTo(diff);
                                shouldShowLoaded = false;
                            }
                        }
                    }
                }
            }

            // Reached when nothing was sought: no record, no thumbnails, or a thumbnail at or
            // before the record's start.
            if (shouldShowLoaded) {
                player.showLoadedState();
            }
        }

        @Override
        public void onFirstFrame() {
            listener.onResume();
        }

        @Override
        public void onReset() {
            if (listener != null) {

                // Only grid cells report their device to the host.
                if (settings.getGrid()) {
                    listener.onDeviceSelected(settings.getDevice());
                }
            }
        }

        @Override
        public void setPlaying(boolean notifyStop) {
            // true restarts the stream by brand and refreshes volume state; false is ignored.
            if (notifyStop) {
                startStream();
                updateVolumeStatus();
            }
        }

        @Override
        public void setRotation(int retries) {
            // Re-arms the next-record check and moves the timeline to the start of the record
            // onProgress queued.
            if (!settings.getAutoRefresh()) {
                return;
            }

            suppressEvents = false;

            if (currentRecord != null) {
                timeline.scrollToTime(currentRecord.getStartTime(), true, true);
            }
        }

        @Override
        public void setRecording(boolean playing) {
            // ZOWEE reconnects through Tutk; every other brand reloads its live source. With auto
            // refresh and a loaded timeline, the timeline then jumps to now and is marked live.
            if (playing) {

                if (settings.getBrand() == CameraConfig.CameraBrand.ZOWEE) {
                    stopCameraStream();
                    player.connectTutk();
                } else {
                    player.showLoading();

                    if (settings.getDevice().isActive()) {
                        player.setSourceFromP2PStream(SubscriptionUtils.couponOrEmpty(settings.getDevice()));
                    } else {
                        player.setSourceFromLiveStream(SubscriptionUtils.couponOrEmpty(settings.getDevice()));
                    }
                }

                if (settings.getAutoRefresh() && timeline.isInitialized()) {
                    timeline.scrollToTime(System.currentTimeMillis(), false, true);
                    timeline.setLive(true);
                }
            }
        }

        @Override
        public void setSpeakerOn(boolean stopped) {
            // Always passes false for ready.
            onAspectChanged(stopped, false);
        }
    };

    /**
     * Requires settings to be set. For ZOWEE it only shows the current reconnect count, and
     * reconnect closes the connection itself; every other brand stops its live stream. The
     * camera-off flag is cleared either way.
     */
    private void stopCameraStream() {
        if (player == null) {
            return;
        }
        if (settings.getBrand() == CameraConfig.CameraBrand.ZOWEE) {
            player.showReconnectCount(reconnectCount);
        } else {
            player.stopLiveStream();
        }
        cameraOff = false;
    }

    /**
     * Timeline callbacks: they pick player sources and previews and forward user actions to the
     * host.
     */
    private TimelineListener timelineListener = new TimelineListener() {
        @Override
        public void onForbidden() {
            listener.onReady();
        }

        // Any user move stops the tick timer and hides player messages. A null record means an
        // empty position: a pending auto-play is used up here, and if there is neither a next
        // record nor a closest day record the timeline goes live.
        @Override
        public void onTimeChanged(Record record, double position) {
            stopTimer();
            player.hideMessage();

            if (cameraOff) {
                stopCameraStream();
            }

            if (record == null) {
                if (settings != null) {
                    if (settings.getAutoPlay()) {
                        Record next = timeline.findNextRecordAfter(selectedRecord);
                        settings.setAutoPlay(false);
                        if (next == null && timeline.getClosestDayRecord() == null) {
                            timeline.goLive(true);
                            return;
                        }
                    }
                }

                if (settings != null && settings.getBrand() == CameraConfig.CameraBrand.ZOWEE) {
                    // Example: lastPosition 0 and position 2,400,000 give 40 minutes, which is
                    // more than 30, so the message is shown with the flag true.
                    int minutes = (int) Math.abs(lastPosition - position) / 60000;
                    String message = getContext().getResources().getString(R.string.not_has_movement_zowee);
                    player.showCameraOffMessage(message, minutes > 30);

                } else {
                    player.showCachedPreview();
                }

                return;
            }

            // A real record only refreshes the preview image when its key changes, and records its
            // start for the ZOWEE gap calculation.
            String key = getPreviewKey(record);
            if (key != null) {
                if (!key.equals(previewUrl)) {
                    player.setPreviewImage(key);
                    previewUrl = key;
                }
            }

            lastPosition = record.getStartTime();
        }

        @Override
        public void onLoadFailed() {
            // Switches back to live first, then tells the host through onStop.
            restartLive();
            listener.onStop();
        }

        @Override
        public void onRecordHover(Record currentRecord) {
            String key = getPreviewKey(currentRecord);
            if (key != null) {
                if (!key.equals(previewUrl)) {
                    player.setPreviewImage(key);
                    previewUrl = key;
                }
            }
        }

        @Override
        public void onLiveRequested(boolean isSeeking) {
            // Re-arms onProgress. It then applies the same brand rules as the non-auto-refresh
            // path of startStream, with isSeeking in the role of the force flag.
            suppressEvents = false;

            if (settings.getBrand() == CameraConfig.CameraBrand.DEFAULT ||
                    settings.getBrand() == CameraConfig.CameraBrand.HIKVISION) {
                player.showLoading();
                if (settings.getDevice().isActive()) {
                    player.setSourceFromP2PStream(SubscriptionUtils.couponOrEmpty(settings.getDevice()));
                } else {
                    player.setSourceFromLiveStream(SubscriptionUtils.couponOrEmpty(settings.getDevice()));
                }
            } else {
                if (!cameraOff || isSeeking) {
                    if (settings.getBrand() == CameraConfig.CameraBrand.ZOWEE) {
                        if (isSeeking) {
                            player.showReconnectCount(0);
                        }
                        player.showLoading();
                        player.connectTutk();

                    } else if (settings.getBrand() == CameraConfig.CameraBrand.INTELBRAS_IC3) {
                        if (isSeeking) {
                            player.stopLiveStream();
                        }
                        player.showLoading();
                        player.startLiveStream();
                    }
                }
            }
        }

        @Override
        public void onLoaded() {
            // Time text is posted so it draws after the timeline finishes its current work.
            timeline.post(new Runnable() {
                @Override
                public void run() {
                    timeline.showTimeText();
                }
            });
            // A timestamp of 0 means live at the wall clock. Otherwise the timeline first scrolls
            // to 600,000 ms before the target and then to the target with the first flag set. For
            // example, target T is reached through T − 600,000.
            boolean isLive = settings.getTimestamp() == 0;

            long timestamp = isLive ? System.currentTimeMillis() : settings.getTimestamp();

            Timeline timeline = CameraView.this.timeline;

            if (isLive) {
                timeline.scrollToTime(timestamp, false, true);
            } else {
                long scroll = 10 * 60 * 1000;
                timeline.scrollToTime(timestamp - scroll, false, true);
                timeline.scrollToTime(timestamp, true, false);
            }

            timeline.setLive(isLive);
        }

        @Override
        public void onDisconnect() {
            // The frame is captured before the host is notified, so getScreenshot already holds it
            // when onAlertCountdownEnd runs.
            getFirstScreenshot();
            listener.onAlertCountdownEnd();
        }

        @Override
        public void onChatClick() {
            if (listener != null) {
                listener.onChatClick();
            }
        }

        @Override
        public void onHideAlert() {
            player.hideAlertTimer();
        }

        @Override
        public void onRefresh() {
            super.onRefresh();
        }

        @Override
        public void onRecordsLoaded(List<Record> records) {
        }

        @Override
        public void onPlay() {
            listener.onPlay();
        }

        @Override
        public void onAlert(String errorMessage) {
            player.showAlertTimer(errorMessage);
        }

        // Accepts either a list or a single record and copies it into a new list. The host
        // receives the first record's thumbnails. The previous preload is cancelled before a new
        // one starts, so only the newest batch loads.
        @Override
        public void onRecordsReceived(Object data) {
            List<Record> records;
            if (data instanceof List) {
                records = new ArrayList<>((List<Record>) data);
            } else {
                records = new ArrayList<>();
                records.add((Record) data);
            }

            if (listener != null) {
                if (!records.isEmpty()) {
                    listener.onListUpdated(records.get(0).getThumbnails());
                }
            }

            cancelPreviewTask(true);

            getPreviewsFor(records);
        }

        @Override
        public void setHighlightVisible(boolean isFullscreen) {
            listener.setFullscreen(isFullscreen);
        }

        @Override
        public void onPause() {
            listener.onPause();
        }

        // shouldLoadTimeline becomes previewFound. A null record falls back to the closest day
        // record; if none exists either, a pending auto-play is used up and the timeline goes live
        // when there is no next record. When the fallback is used, previewFound is recomputed from
        // whether a preview key exists.
        @Override
        public void onRecordSelected(Record startRecord, boolean shouldLoadTimeline) {
            previewFound = shouldLoadTimeline;

            if (startRecord == null) {
                startRecord = timeline.getClosestDayRecord();
                if (startRecord == null) {
                    if (settings != null) {
                        if (settings.getAutoPlay()) {
                            Record next = timeline.findNextRecordAfter(selectedRecord);
                            settings.setAutoPlay(false);
                            if (next == null) {
                                timeline.goLive(true);
                            }
                        }
                    }

                    return;
                }

                String key = getPreviewKey(startRecord);
                if (key != null) {
                    if (!key.equals(previewUrl)) {
                        player.setPreviewImage(key);
                        previewUrl = key;
                    }
                }

                previewFound = key != null;
            }

            // The timeline moves to the chosen thumbnail, or to the record start when there are no
            // thumbnails, before the player switches to the record's video.
            if (startRecord.getThumbnails() != null && !startRecord.getThumbnails().isEmpty()) {
                RecordKind selectedThumbnail;
                if (previewFound) {
                    selectedThumbnail = startRecord.getThumbnails().get(0);
                } else {
                    selectedThumbnail = findThumbnail(startRecord.getThumbnails());
                }

                if (selectedThumbnail != null) {
                    timeline.scrollToTime(selectedThumbnail.getStartTime(), true, true);
                }
            } else {
                timeline.scrollToTime(startRecord.getStartTime(), true, true);
            }

            if (cameraOff) {
                stopCameraStream();
            }

            selectedRecord = startRecord;
            // The new record re-arms onProgress so it can queue the following one.
            suppressEvents = false;
            player.setSourceFromVideoURL(startRecord.getVideoUrl());
            player.setVisibilitySpeedVideo(true);

            // The tick timer stays off during record playback. startTimer runs again from
            // setMute(true) or onStreamStarted.
            stopTimer();
        }

        @Override
        public void onDateSelected() {
            listener.onDateSelected(timeline.getTime());
        }

        @Override
        public void onPreviewClick(Record record, RecordKind thumbnail, Drawable drawable) {
            // The clicked thumbnail is shown at once. Selecting with true makes previewFound true,
            // so the first thumbnail is used as the scroll target.
            player.showPreview(thumbnail.getUrl(), drawable);
            onRecordSelected(record, true);
        }

        @Override
        public void onUnauthorized() {
            // The host is told to close before the default handling runs.
            listener.onClose();
            super.onUnauthorized();
        }
    };

    /**
     * Tutk events. Most are forwarded to tutkCallback when one is set; session, alarm, start,
     * stop, loss and timeout events also act on the player or the reconnect loop.
     */
    private CameraEventHandler.CameraListener tutkListener = new CameraEventHandler.CameraListener() {
        @Override
        public void onStreamReady() {
            if (getTutkCallback() != null) {
                getTutkCallback().onStreamReady();
            }
        }

        @Override
        public void onSessionState(int errorStatus) {
            // Any status other than 100, with a player present, restarts the Tutk session before
            // the status is forwarded.
            if (errorStatus != 100 && player != null) {
                if (getTutkConnection() != null) {
                    getTutkConnection().restartSession();
                }
            }

            if (getTutkCallback() != null) {
                getTutkCallback().onSessionState(errorStatus);
            }
        }

        @Override
        public void onAlarmStatusChanged(boolean isOn) {
            if (getTutkCallback() != null) {
                getTutkCallback().onAlarmStatusChanged(isOn);
            }

            // Example: isOn true makes the volume button visible, sets volumeOn false and
            // volumeDisabled true. updateVolumeStatus then passes (false, true) to ZOWEE and IC3
            // playback and turns the volume button off.
            player.setVisibilityBtnVolume(isOn);
            volumeOn = !isOn;
            volumeDisabled = true;
            updateVolumeStatus();
        }

        @Override
        public void onDetectionEnabled(boolean enabled) {
            if (getTutkCallback() != null) getTutkCallback().onDetectionEnabled(enabled);
        }

        @Override
        public void onStreamStarted() {
            if (getTutkCallback() != null) {
                getTutkCallback().onStreamStarted();
            }

            // A timer is started only when none exists; a successful start also ends the reconnect
            // loop by resetting the count.
            if (!isTimerRunning()) {
                startTimer();
            }

            reconnectCount = 0;
            player.showCameraState();
        }

        @Override
        public void onStreamStopped(boolean reconnecting) {
            if (getTutkCallback() != null) {
                getTutkCallback().onStreamStopped(reconnecting);
            }
            // With a Tutk device known: an offline device that is not reconnecting ends the loop
            // with a message. Otherwise the count rises for reconnecting stops and reconnect runs.
            // Without a connection or device, the same final stop as the offline case applies.
            if (player.getTutkConnection() != null && player.getTutkConnection().getDevice() != null) {
                if (player.getTutkConnection().getDevice().isOffline() && !reconnecting) {
                    stopCameraStream();

                    stopTimer();
                    reconnectCount = 0;
                    if (getParameters().getBrand().equals(CameraConfig.CameraBrand.ZOWEE)) {
                        player.showStatusMessage(getContext().getResources().getString(R.string.camera_offline_tap_to_try_again));
                    } else {
                        player.showCachedPreview();
                    }
                    return;
                }
                if (reconnecting) reconnectCount++;
                reconnect();
                return;
            }

            stopCameraStream();

            stopTimer();
            reconnectCount = 0;
            if (getParameters().getBrand().equals(CameraConfig.CameraBrand.ZOWEE)) {
                player.showStatusMessage(getContext().getResources().getString(R.string.camera_offline_tap_to_try_again));
            } else {
                player.showCachedPreview();
            }
        }

        @Override
        public void onSessionLost() {
            // Each lost session counts toward the limit checked in reconnect.
            reconnectCount++;
            reconnect();
        }

        @Override
        public void onSensorValue(int type) {
            if (getTutkCallback() != null) getTutkCallback().onSensorValue(type);
        }

        @Override
        public void onAudioData(byte[] data) {
            if (getTutkCallback() != null) getTutkCallback().onAudioData(data);
        }

        @Override
        public void onTimeout() {
            // When parameters and device exist and the device's start date differs from the
            // literal checked here, the timeout is only forwarded. Otherwise it is handled as a
            // final stop. With the password check enabled on ZOWEE, the wrong-password message
            // then replaces the stop message.
            if (getParameters() != null && getParameters().getDevice() != null && !getParameters().getDevice().getStartDate().equals("admin")) {
                if (getTutkCallback() != null) getTutkCallback().onTimeout();
            } else {
                onStreamStopped(false);
                if (getParameters() != null && getParameters().isPasswordCheckEnabled() && getParameters().getBrand().equals(CameraConfig.CameraBrand.ZOWEE)) {
                    player.showStatusMessage(getContext().getResources().getString(R.string.wrong_password));
                }
            }
        }

        @Override
        public void onBrightnessChanged(int contrast) {
            if (getTutkCallback() != null) getTutkCallback().onBrightnessChanged(contrast);
        }

        @Override
        public void onVideoQualityChanged(int quality) {
            if (getTutkCallback() != null) getTutkCallback().onVideoQualityChanged(quality);
        }

        @Override
        public void onDeviceInfo(byte[] data) {
            if (getTutkCallback() != null) getTutkCallback().onDeviceInfo(data);
        }

        @Override
        public void onMotionStatusChanged(boolean isOn) {
            if (getTutkCallback() != null) getTutkCallback().onMotionStatusChanged(isOn);
        }

        @Override
        public void onMotionEvent(byte[] data) {
            if (getTutkCallback() != null) getTutkCallback().onMotionEvent(data);
        }

        @Override
        public void onLogData(byte[] data) {
            if (getTutkCallback() != null) getTutkCallback().onLogData(data);
        }

        @Override
        public void onPasswordChecked(boolean passwordMatch) {
            if (getTutkCallback() != null) getTutkCallback().onPasswordChecked(passwordMatch);
        }

        @Override
        public void onStreamFailed() {
            if (getTutkCallback() != null) getTutkCallback().onStreamFailed();
        }
    };

    public CameraEventHandler.CameraListener getTutkCallback() {
        return tutkCallback;
    }

    public void setTutkCallback(CameraEventHandler.CameraListener eventListener) {
        tutkCallback = eventListener;
    }

    /**
     * Needs the player from init; the connection itself may be null.
     */
    public CameraPlayer getTutkConnection() {
        return player.getTutkConnection();
    }

    /**
     * Replaces the host receiver. Handlers that call it without checks need a non-null value.
     */
    public void setListener(CameraControlListener listener) {
        this.listener = listener;
    }
}
