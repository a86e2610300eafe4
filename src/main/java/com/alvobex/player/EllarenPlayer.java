/*
 * Hosts several camera playback paths in one RelativeLayout. ExoPlayer plays progressive and HLS
 * URLs, an android MediaPlayer draws live URLs onto a TextureView, tutkConnection feeds
 * tutkMonitor for ZOWEE cameras, and an EZPlayer draws onto a SurfaceView for INTELBRAS_IC3.
 * bindCamera (or bindTutkCamera and bindLiveCamera, which call it) creates the player and
 * dataSourceFactory, so it must run before setSourceFromVideoURL, setSourceFromP2PStream or
 * setProgressiveUrl. The show methods choose which child views are visible. The flags streaming,
 * sourcePending, seeking and suppressEvents decide how onPlayerStateChanged turns ExoPlayer states
 * into PlayerListener calls, while a uiHandler tick and a java.util.Timer drive progress reports
 * and the position label.
 */
package com.alvobex.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import app.device.DeviceApi;
import app.device.DeviceCode;
import app.device.DeviceCodeParser;
import app.error.PlayerError;
import app.oblatix.EZPlayer;
import app.camera.CameraEventHandler;

import com.bumptech.glide.RequestBuilder;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.DetectionTimeline;
import com.ellaren.utils.WhiteLabelUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.tutk.IOTC.Monitor;
import com.alvobex.controller.CameraConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the ExoPlayer listener in bindCamera; only state changes, position
 * discontinuities and errors are acted on, the other callbacks are left empty.
 */
public class EllarenPlayer extends RelativeLayout implements Player.EventListener {
    /**
     * Built in bindCamera; every ExoPlayer source method depends on it, so none of them can run
     * before a camera is bound.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Created fresh in setSourceFromVideoURL and set to null by resetPlayer, so setProgressiveUrl
     * can only append while a progressive source is active.
     */
    private ConcatenatingMediaSource concatSource;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private TextView alertTimerText;
    private ImageView previewImage, shareButton;
    /**
     * Cached preview used as the camera-off background. PreviewLoadListener clears it when a new
     * preview loads, and showCachedPreview or PreviewApplyTask fill it again from a blurred copy
     * of the shown image.
     */
    private Bitmap previewBitmap;
    /**
     * Created in initViews and destroyed in releaseAll; blurImage recreates both script objects if
     * they were destroyed.
     */
    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;
    private View loadingSpinner;
    private RelativeLayout cameraOffLayout;
    private TextView tryAgainErrorView, retryCountView;
    /**
     * streaming is true for the live, P2P, Tutk and EZPlayer paths and false for progressive
     * video. sourcePending marks that the next READY is the first one for a new source. seeking
     * marks a READY that follows seekTo. suppressEvents makes onPlayerStateChanged ignore state changes caused by
     * this view's own pause, resume or seek, until the progress tick clears it.
     */
    private boolean streaming = false, sourcePending = false, seeking = false, fullScreen, started = false, volumeOn = true, suppressEvents = false, mediaPlaying = false, timerFailed = false;
    // Tutk SDK
    private RelativeLayout container;
    /**
     * Rendering view for the tutkConnection stream: startTutkStream attaches the camera and
     * channel, showReconnectCount detaches it.
     */
    private Monitor tutkMonitor;
    /**
     * Only bindTutkCamera sets this. When it is non-null, captureFrame, pausePlayback and
     * updatePlayback use it in preference to livePlayer.
     */
    private CameraPlayer tutkConnection;
    // Intelbras IC3
    private SurfaceView intelbrasView;
    /**
     * Created in startLiveStream and cleared by stopLiveStream; liveMessageHandler ignores message
     * 102 once it is null.
     */
    private EZPlayer livePlayer;
    /**
     * Parsed from the device name in bindLiveCamera; startLiveStream does nothing while it is
     * null.
     */
    private DeviceCode liveSource;
    /**
     * Last URL given to setSourceFromLiveStream, replayed by setPlayingState(true) after the
     * MediaPlayer has been released.
     */
    private String liveUrl = "";
    /**
     * Reused or created by setSourceFromLiveStream; releaseMediaPlayer, called from
     * setPlayingState(false), showPreview and releaseAll, releases it and sets it to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Wraps the TextureView's SurfaceTexture: created when the texture becomes available and
     * released when it is destroyed, so it may still be null when startMediaPlayback runs.
     */
    private Surface videoSurface;
    private TextureView mediaTextureView;
    /**
     * True only while releaseMediaPlayer runs; setSourceFromLiveStream and setPlayingState sleep
     * in one-second steps while it is set.
     */
    private boolean releasing = false;
    // Controller
    private RelativeLayout playerControls;
    private TextView cameraTitleView;
    private ImageButton backButton, fullScreenButton, configButton, volumeButton, pauseButton;
    private Button timelineButton;
    private Spinner speedSpinner;
    private TextView positionText;
    private SeekBar positionSeekBar;
    /**
     * Non-null exactly while the label timer is scheduled; startSeekTimer uses this to avoid
     * scheduling a second timer.
     */
    private Timer positionTimer;
    // event listener
    private PlayerListener eventListener;
    private CameraConfig cameraInfo;
    /**
     * Maps a playback position to a timestamp for AUTO_TIMELAPSE videos. updatePositionLabel
     * leaves the text unchanged while it is null, and timelineClickListener reads it directly.
     */
    private DetectionTimeline timelineInfo;
    private GestureDetectorCompat gestureDetector;
    /**
     * Uses the looper of the thread that constructs the view. Progress ticks run here, and
     * stopProgressUpdates clears everything queued on it.
     */
    private Handler uiHandler = new Handler();
    /**
     * Set from speedOptions by the speed spinner; getSpeedVideo turns it into the divisor of the
     * progress tick period.
     */
    private double playbackSpeed = 1.d;
    /**
     * Kept in step with speedLabels by addSpeedOption: the labels fill the spinner in insertion
     * order, and this map turns a selected label back into a speed.
     */
    private Map<String, Double> speedOptions = new HashMap<>();
    private List<String> speedLabels = new ArrayList<>();
    /**
     * Last value read from player.getCurrentWindowIndex(). onPositionDiscontinuity only reports to
     * setRotation when this value changes.
     */
    private int lastPlaybackState;
    // Touch handlers for zoom and pan
    private ZoomPanHelper overlayController;
    /**
     * Created only on the first bind that reaches it, using intelbrasView for INTELBRAS_IC3 and
     * mediaTextureView otherwise; a later bind with another brand keeps the first choice.
     */
    private ZoomGestureHandler frameRenderer;

    /**
     * Only inflates the layout and wires the listeners; no ExoPlayer exists until bindCamera runs.
     */
    public EllarenPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * These package-level static accessors let PreviewApplyTask reach private state through the
     * EllarenPlayer held by its PreviewLoadListener.
     */
    static CameraConfig getCameraInfo(EllarenPlayer player) {
        return player.cameraInfo;
    }

    static Bitmap getPreviewBitmap(EllarenPlayer player) {
        return player.previewBitmap;
    }

    static ImageView getPreviewImage(EllarenPlayer player) {
        return player.previewImage;
    }

    static void setPreviewBitmap(EllarenPlayer player, Bitmap bitmap) {
        player.previewBitmap = bitmap;
    }

    /**
     * Delegates to blurImage, so the result can be null when blurring throws.
     */
    static Bitmap blurBitmap(EllarenPlayer player, Bitmap bitmap) {
        return player.blurImage(bitmap);
    }

    /**
     * Applies the camera's flags to the control bar, then replaces any previous ExoPlayer with a
     * fresh one that reports to this view, so binding again is allowed. It also builds
     * dataSourceFactory and the zoom helpers that later source methods and touch handling rely on.
     */
    public void bindCamera(CameraConfig camera) {
        cameraInfo = camera;

        // Flipped cameras keep the layout's own bar background and, below and in animateControls,
        // are never auto-hidden.
        if (!camera.getFlipped())
            playerControls.setBackgroundColor(Color.parseColor("#65000000"));

        // VIDEO cameras hide share and show the timeline button only when getRenewalDate() equals
        // AUTO_TIMELAPSE; every other brand shows share only when getHasAudio() is true and hides
        // the timeline button.
        boolean controlsVideo = camera.getBrand() == CameraConfig.CameraBrand.VIDEO;
        if (controlsVideo) {
            this.shareButton.setVisibility(View.GONE);
            if (camera.getDevice() != null && !Utils.validateStringEmpty(camera.getDevice().getRenewalDate()))
                this.timelineButton.setVisibility(camera.getDevice().getRenewalDate().equals(CameraConfig.RecordMode.AUTO_TIMELAPSE.toString()) ? View.VISIBLE : View.GONE);
            else
                this.timelineButton.setVisibility(GONE);
        }
        else {
            this.shareButton.setVisibility(cameraInfo.getHasAudio() ? View.VISIBLE : View.GONE);
            this.timelineButton.setVisibility(GONE);
        }
        this.volumeButton.setVisibility(cameraInfo.getBrand() == CameraConfig.CameraBrand.ZOWEE ? View.VISIBLE : View.GONE);

        // Removing this listener and releasing the old player first keeps a rebind from leaving a
        // second player running or sending events here.
        if (player != null) {
            player.removeListener(this);
            player.release();
        }
        player = new SimpleExoPlayer.Builder(getContext()).build();
        player.addListener(this);

        playerView.setPlayer(player);
        // The built-in ExoPlayer controller is disabled; playerControls is the control bar drawn
        // and toggled by this view.
        playerView.setUseController(false);
        playerView.setControllerAutoShow(false);
        playerView.setControllerHideOnTouch(true);
        playerView.setControllerShowTimeoutMs(-1);
        playerView.setShutterBackgroundColor(Color.TRANSPARENT);

        if (camera.getMuted()) {
            playerView.setResizeMode(0);
            player.setVideoScalingMode(2);
        }
        // Toggles the bar once now and, for non-flipped cameras, once more after 3000 ms, so a bar
        // that starts hidden is shown briefly and then hidden again.
        animateControls();

        if (!camera.getFlipped()) postDelayed(new Runnable() {
            public void run() {
                animateControls();
            }
        }, 3000L);

        // Shared by the progressive and HLS factories, with a user agent built from
        // "StreamViewer".
        this.dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "StreamViewer"));

        if (camera.getBrand() == CameraConfig.CameraBrand.ZOWEE)
            tutkMonitor.setMaxZoom(3.f);

        // The cast requires the PlayerView to use a TextureView surface.
        if (!camera.getLandscape()) {
            if (overlayController == null) {
                overlayController = new ZoomPanHelper((TextureView) playerView.getVideoSurfaceView());
            }
            if (frameRenderer == null) {
                if (camera.getBrand() == CameraConfig.CameraBrand.INTELBRAS_IC3) {
                    frameRenderer = new ZoomGestureHandler(getContext(), intelbrasView);
                }
                else {
                    frameRenderer = new ZoomGestureHandler(getContext(), mediaTextureView);
                }
            }
        }
    }

    public void bindTutkCamera(CameraConfig camera, CameraEventHandler.CameraListener cameraListener) {
        // The device name is passed as both of the first two arguments, together with the device's
        // start and end dates; connectTutk must follow to open the stream.
        this.tutkConnection = new CameraPlayer(camera.getDevice().getName(), camera.getDevice().getName(), camera.getDevice().getStartDate(), camera.getDevice().getEndDate(), cameraListener);
        this.bindCamera(camera);
    }

    public void bindLiveCamera(CameraConfig camera) {

        // Without a device, liveSource keeps whatever a previous bind stored.
        if (camera.getDevice() != null)
            this.liveSource = DeviceCodeParser.parse(camera.getDevice().getName());

        this.bindCamera(camera);
    }

    public void setCameraTitle(String title) {
        if (this.cameraTitleView != null)
            this.cameraTitleView.setText(title);
    }

    public void setEventListener(PlayerListener playerListener) {
        this.eventListener = playerListener;
    }

    public void setHasBackButton(boolean hasBackButton) {
        this.backButton.setVisibility(hasBackButton ? View.VISIBLE : View.GONE);
    }

    public void setHasConfigButton(boolean hasConfigButton) {
        // INVISIBLE plus zero width and height makes the button take no space, and nothing here
        // restores its size if it is enabled again later.
        this.configButton.setVisibility(hasConfigButton ? View.VISIBLE : View.INVISIBLE);
        if (!hasConfigButton) {
            this.configButton.getLayoutParams().height = 0;
            this.configButton.getLayoutParams().width = 0;
        }
    }

    public void setHasFullScreenButton(boolean hasFullScreenButton) {
        this.fullScreenButton.setVisibility(hasFullScreenButton ? View.VISIBLE : View.GONE);
    }

    public void setFullScreen(boolean fullScreen) {
        // Updates only the flag and the icon; unlike fullScreenClickListener it does not notify
        // the listener.
        this.fullScreen = fullScreen;
        this.fullScreenButton.setBackgroundResource(fullScreen ? com.ellaren.global.R.drawable.ic_fullscreen_exit : com.ellaren.global.R.drawable.ic_fullscreen);
    }

    public boolean isStreamingActive() {
        // Set by the stream source methods and startTutkStream, and cleared by resetPlayer.
        return this.streaming;
    }

    public CameraPlayer getTutkConnection() {
        return this.tutkConnection;
    }

    public Bitmap captureFrame() {
        // Picks the frame source by path: ZOWEE and INTELBRAS_IC3 streams ask tutkConnection first
        // and then livePlayer, a running MediaPlayer stream reads mediaTextureView, and everything
        // else reads the ExoPlayer TextureView. Any path can return null.
        if (isStreamingActive() && (cameraInfo.getBrand() == CameraConfig.CameraBrand.ZOWEE || cameraInfo.getBrand() == CameraConfig.CameraBrand.INTELBRAS_IC3))
            return this.tutkConnection != null ? this.tutkConnection.captureBitmap() : livePlayer != null ? livePlayer.captureBitmap() : null;
        else if (isStreamingActive() && mediaPlaying) {
            return mediaTextureView != null ? mediaTextureView.getBitmap() : null;
        }
        else
            return this.playerView.getVideoSurfaceView() != null ? ((TextureView) this.playerView.getVideoSurfaceView()).getBitmap() : null;
    }

    public void setPreviewImage(String previewImage) {
        this.showPreview(previewImage, null);
    }

    public void setProgressiveUrl(String url) {
        // Appends another clip after the existing ones in the concatenated source, which then
        // plays them in sequence and reports the window change through onPositionDiscontinuity.
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(this.dataSourceFactory).createMediaSource(Uri.parse(url));
        this.concatSource.addMediaSource(videoSource);
    }

    /**
     * Ignored for an empty URL or before bindCamera. The flags are set before the source so that
     * the first READY takes the sourcePending branch in onPlayerStateChanged.
     */
    public void setSourceFromVideoURL(String url) {
        if(Utils.validateStringEmpty(url)) return;

        if (this.player == null)
            return;

        // resetPlayer clears streaming and stops the previous source before the new flags are set.
        this.resetPlayer();

        this.streaming = false;
        this.sourcePending = true;
        this.seeking = false;

        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(this.dataSourceFactory).createMediaSource(Uri.parse(url));
        this.concatSource = new ConcatenatingMediaSource();
        this.concatSource.addMediaSource(videoSource);

        // Read before the new source is set, so onPositionDiscontinuity compares later values against the state before
        // the switch.
        lastPlaybackState = player.getCurrentWindowIndex();
        this.player.prepare(this.concatSource);
        // Because playWhenReady is true, the first READY also takes the playing branch and shows
        // playerView.
        this.player.setPlayWhenReady(true);
    }

    public void setSourceFromLiveStream(String url) {
        // Plays the URL through android MediaPlayer onto mediaTextureView rather than ExoPlayer.
        // Setup runs here if the view already has a size, or later from onSurfaceTextureAvailable,
        // and the stream actually starts in onPrepared.
        this.resetPlayer();

        this.streaming = true;
        this.sourcePending = true;
        this.seeking = false;
        this.liveUrl = url;

        this.cameraOffLayout.setVisibility(GONE);
        this.tryAgainErrorView.setVisibility(GONE);

        try {
            try {
                // Blocks the calling thread in one-second steps while releaseMediaPlayer is
                // running.
                while (releasing) {
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // An existing MediaPlayer is reset so that setDataSource can be called on it again.
            if (mediaPlayer == null)
                mediaPlayer = new MediaPlayer();
            else
                mediaPlayer.reset();

            // Set before the view becomes visible so that onSurfaceTextureAvailable can create
            // videoSurface and start playback setup.
            mediaTextureView.setSurfaceTextureListener(surfaceTextureListener);
            mediaTextureView.setVisibility(VISIBLE);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            // Returns at once; the onPrepared listener installed by startMediaPlayback starts the
            // stream later.
            mediaPlayer.prepareAsync();

            // A view that already has a size may already have its texture, so setup runs now with
            // whatever videoSurface exists; otherwise the surface callback runs it.
            if (mediaTextureView.getWidth() > 0 && mediaTextureView.getHeight() > 0) {
                startMediaPlayback();
            }
        } catch (Exception e) {
            // The "send" flag in the ErrorLive preferences is written only for the first failure,
            // while every failure is still passed to onData.
            SharedPreferences prefs = this.getContext().getSharedPreferences("ErrorLive", Context.MODE_PRIVATE);
            boolean sent = prefs.getBoolean("send", false);
            if (!sent) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("send", true);
                editor.apply();
            }
            this.eventListener.onData(e);
        }
    }

    public void setSourceFromP2PStream(String url) {
        // Ignored before bindCamera. It plays the HLS URL with streaming true, then resets the
        // spinner to index 1, which is "1x" in the order initViews adds the options, and the speed
        // to 1.
        if (this.player == null)
            return;
        this.resetPlayer();
        this.streaming = true;
        this.sourcePending = true;
        this.seeking = false;

        this.cameraOffLayout.setVisibility(GONE);
        this.previewImage.setVisibility(GONE);
        this.tryAgainErrorView.setVisibility(GONE);

        HlsMediaSource videoSource = new HlsMediaSource.Factory(this.dataSourceFactory).createMediaSource(Uri.parse(url));

        this.player.prepare(videoSource);
        this.player.setPlayWhenReady(true);
        if(speedSpinner != null)
            this.speedSpinner.setSelection(1);
        setPlayBackParameters(1);
    }

    public void connectTutk() {
        // Needs bindTutkCamera and a device. A successful connect starts the stream and calls
        // onBuffering; a failed one calls onStarted.
        if (this.getTutkConnection() == null || this.cameraInfo == null || this.cameraInfo.getDevice() == null)
            return;

        this.getTutkConnection().init(getContext());
        if (this.getTutkConnection().connect(this.cameraInfo.getDevice().getName())) {
            this.startTutkStream();
            if (this.eventListener != null) this.eventListener.onBuffering();
        }
        else
            if (this.eventListener != null) this.eventListener.onStarted();
    }

    public void startTutkStream() {
        // resetPlayer stops ExoPlayer and clears streaming, which is then set again so
        // captureFrame and updatePlayback treat this path as active.
        resetPlayer();
        this.streaming = true;
        if (this.tutkConnection != null) {
            // started and volumeOn carry the state stored from the last updatePlayback and
            // setStatusBtnVolume calls.
            this.tutkConnection.startStream(started, volumeOn);
            this.tutkMonitor.attachCamera(tutkConnection.getCamera(), tutkConnection.getChannel().ChannelIndex);
        }
    }

    public void pausePlayback() {
        // When there is no tutk connection, only livePlayer's sound is changed, and nothing
        // happens if neither exists.
        if (this.tutkConnection != null) {
            this.tutkConnection.stopAudio();
            this.tutkConnection.stopStream();
        }
        else if (livePlayer != null) livePlayer.setSoundEnabled(true);
    }

    public void stopPlayback() {
        this.setPlayingState(false);
    }

    public void resumePlayback() {
        // Needs cameraInfo and, for ZOWEE and INTELBRAS_IC3, eventListener, which then receives
        // streaming through setRecording.
        this.setPlayingState(true);
        if (cameraInfo.getBrand() == CameraConfig.CameraBrand.ZOWEE || cameraInfo.getBrand() == CameraConfig.CameraBrand.INTELBRAS_IC3)
            eventListener.setRecording(streaming);
    }

    /**
     * seeking is consumed by the next READY in onPlayerStateChanged. The label is forced because the player may not
     * be playing yet.
     */
    public void seekTo(long positionSeek) {
        this.player.seekTo(positionSeek);
        this.seeking = true;
        this.updatePositionLabel(true);
        // Restarting the tick also clears suppressEvents once the player is READY and playing
        // again.
        this.startProgressUpdates();
    }

    public void showReconnectCount(int countRetry) {
        // Disconnects and hides the tutk view on every call. The count label only changes for 1 to
        // 5, so 3 shows the reconnect text with 3, while 0 or 6 leave the label as it was.
        if (this.getTutkConnection() != null)
            this.getTutkConnection().disconnect();

        this.tutkMonitor.deattachCamera();
        this.tutkMonitor.setVisibility(GONE);

        if (countRetry > 0 && countRetry <= 5) {
            this.retryCountView.setVisibility(View.VISIBLE);
            this.retryCountView.setText(getContext().getResources().getString(com.ellaren.global.R.string.timeline_try_reconnect, countRetry));
        }
    }

    public void showLoading() {
        this.showLoadingState(false);
    }

    public void showLoadingState(boolean streaming) {
        // When streaming is true, the ExoPlayer view stays visible so a running stream is not
        // blanked; every other content view and the speed spinner are hidden behind the spinner.
        if (!streaming)
            this.playerView.setVisibility(GONE);
        this.previewImage.setVisibility(GONE);
        this.cameraOffLayout.setVisibility(GONE);
        this.tryAgainErrorView.setVisibility(GONE);
        this.tutkMonitor.setVisibility(GONE);
        this.loadingSpinner.setVisibility(VISIBLE);

        this.intelbrasView.setVisibility(GONE);
        mediaTextureView.setVisibility(GONE);

        this.setVisibilitySpeedVideo(false);
    }

    public void showError() {
        // Hides every content view, the spinner and the retry count, leaving only the tap-to-retry
        // text, which retryClickListener handles.
        this.playerView.setVisibility(GONE);
        this.previewImage.setVisibility(GONE);
        this.cameraOffLayout.setVisibility(GONE);
        this.loadingSpinner.setVisibility(GONE);
        this.retryCountView.setVisibility(GONE);
        this.tutkMonitor.setVisibility(GONE);
        this.intelbrasView.setVisibility(GONE);
        mediaTextureView.setVisibility(GONE);

        this.tryAgainErrorView.setVisibility(VISIBLE);

        this.setVisibilitySpeedVideo(false);
    }

    public void showCameraOffMessage(String message, boolean show) {
        // show=false hides only cameraOffLayout and returns. Otherwise every other view is hidden,
        // and the current preview, if it is a BitmapDrawable, becomes the background behind the
        // message.
        this.cameraOffLayout.setVisibility(show ? VISIBLE : GONE);
        if (!show)
            return;

        showOnlyStatus(show);

        Drawable preview = this.previewImage.getDrawable();
        if (preview != null && preview instanceof BitmapDrawable)
            this.cameraOffLayout.setBackground(preview);

        TextView txtCameraOffOrOffline = this.cameraOffLayout.findViewById(com.ellaren.global.R.id.cameraOffOrOfflineText);
        txtCameraOffOrOffline.setText(message);
    }

    public void showStatusMessage(String message) {
        showOnlyStatus(true);

        TextView txtCameraOffOrOffline = this.cameraOffLayout.findViewById(com.ellaren.global.R.id.cameraOffOrOfflineText);
        txtCameraOffOrOffline.setText(message);
    }

    public void showCachedPreview() {
        // Background choice: a stored previewBitmap is used as is. Otherwise a BitmapDrawable
        // preview is blurred and stored for non-ZOWEE cameras or used unblurred for ZOWEE, and
        // with no usable preview the message text stays visible on the plain layout.
        showOnlyStatus(true);

        TextView text = null;
        Drawable preview;
        if (this.previewBitmap != null) {
            preview = new BitmapDrawable(getResources(), previewBitmap);
            this.cameraOffLayout.setBackground(preview);

            text = (TextView) this.cameraOffLayout.findViewById(com.ellaren.global.R.id.cameraOffOrOfflineText);
            text.setVisibility(GONE);
        }
        else {
            preview = this.previewImage.getDrawable();

            if (preview != null && preview instanceof BitmapDrawable) {
                if (cameraInfo.getBrand() != CameraConfig.CameraBrand.ZOWEE) {
                    this.previewBitmap = blurImage(((BitmapDrawable) preview).getBitmap());
                    this.cameraOffLayout.setBackground(new BitmapDrawable(getResources(), previewBitmap));
                }
                else {
                    this.cameraOffLayout.setBackground(preview);
                }
                text = (TextView) this.cameraOffLayout.findViewById(com.ellaren.global.R.id.cameraOffOrOfflineText);
                text.setVisibility(GONE);
            }
            else {
                text = (TextView) this.cameraOffLayout.findViewById(com.ellaren.global.R.id.cameraOffOrOfflineText);
                text.setVisibility(VISIBLE);
            }
        }
    }

    public void showPreview(String previewUrl, Drawable preview) {
        // Releases the MediaPlayer and shows only previewImage. It then loads previewUrl through
        // the Glide request from getZoomHelper(), skipping the memory cache, and loads nothing
        // when cameraInfo or getZoomHelper() is null.
        this.releaseMediaPlayer();
        this.previewImage.setVisibility(VISIBLE);
        this.playerView.setVisibility(GONE);
        this.cameraOffLayout.setVisibility(GONE);
        this.loadingSpinner.setVisibility(GONE);
        this.retryCountView.setVisibility(GONE);
        this.tryAgainErrorView.setVisibility(GONE);
        this.tutkMonitor.setVisibility(GONE);
        this.intelbrasView.setVisibility(GONE);
        mediaTextureView.setVisibility(GONE);

        if (this.cameraInfo != null && this.cameraInfo.getZoomHelper() != null) {
            RequestBuilder<Drawable> builder = this.cameraInfo.getZoomHelper()
                    .load(previewUrl)
                    .skipMemoryCache(true)
                    .dontAnimate();

            // With no drawable passed in, the image currently shown becomes the placeholder
            // candidate and what PreviewLoadListener restores on failure.
            if (preview == null)
                preview = this.previewImage.getDrawable();

            // Only a usable previous image is kept as placeholder
            if (preview instanceof BitmapDrawable ? !((BitmapDrawable) preview).getBitmap().isRecycled() : preview instanceof TransitionDrawable)
                builder = builder.placeholder(preview);

            // The listener clears previewBitmap on success and, on failure, posts PreviewApplyTask
            // to put a fallback image back.
            builder.listener(new PreviewLoadListener(this, preview))
                    .into(previewImage);
        }
    }

    public void showAlertTimer(String alert) {
        this.alertTimerText.setVisibility(VISIBLE);
        this.alertTimerText.setText(alert);
    }

    public void hideAlertTimer() {
        // Clearing the text as well as hiding it keeps an old alert from reappearing when
        // showAlertTimer is next called.
        this.alertTimerText.setVisibility(GONE);
        this.alertTimerText.setText("");
    }

    /**
     * Hides the off, offline and error messages.
     */
    public void hideMessage() {
        // Unlike showOnlyStatus, nothing else is made visible, so the caller decides what shows
        // next.
        this.cameraOffLayout.setVisibility(GONE);
        this.tryAgainErrorView.setVisibility(GONE);
    }

    public int getSpeedVideo() {
        // Integer factor for the progress tick: 2x on a non-ZOWEE camera gives 2, while 0.5x, 1x,
        // ZOWEE or no camera give 1, so the divisor is never zero.
        if (playbackSpeed > 1 && cameraInfo != null && cameraInfo.getBrand() != CameraConfig.CameraBrand.ZOWEE)
            return (int) playbackSpeed;
        return 1;
    }

    public long getCurrentPosition() {
        // Returns 0 before bindCamera; getDuration below behaves the same way.
        return this.player != null ? this.player.getCurrentPosition() : 0;
    }

    public long getVideoDuration() {
        // Same value as getDuration but without the null check, so it needs a bound player.
        return this.player.getDuration();
    }

    public long getDuration() {
        return this.player != null ? this.player.getDuration() : 0;
    }

    public void setTimelineInfo(DetectionTimeline timeline) {
        // Enables the button only if bindCamera made it visible; the timeline is stored either way
        // for updatePositionLabel and timelineClickListener.
        if (this.timelineButton != null && this.timelineButton.getVisibility() == VISIBLE) {
            this.timelineButton.setText(com.ellaren.global.R.string.see_video);
            this.timelineButton.setEnabled(true);
            this.findViewById(com.ellaren.global.R.id.img_see_timeline).setVisibility(VISIBLE);
        }

        this.timelineInfo = timeline;
    }

    public void startLiveStream() {
        // Creates an EZPlayer from liveSource's code when DeviceApi is online, routes its messages
        // to liveMessageHandler and plays liveSource's key on intelbrasView. If no player can be
        // created, onStarted is called and nothing else changes.
        if (this.liveSource != null) {
            if (DeviceApi.online && DeviceApi.getService() != null)
                livePlayer = DeviceApi.getService().createPlayer(liveSource.getCode(), 1);
            if (livePlayer == null) {
                if (eventListener != null) eventListener.onStarted();
                return;
            }

            livePlayer.setHandler(liveMessageHandler);

            intelbrasView.setVisibility(View.VISIBLE);
            livePlayer.setSurfaceHolder(intelbrasView.getHolder());
            livePlayer.setStreamUrl(liveSource.getKey());
            streaming = true;
            livePlayer.startPlay();
        }
    }

    public void stopLiveStream() {
        // Stops talk and playback before releasing, and clears livePlayer so that
        // liveMessageHandler and captureFrame stop using it.
        if (livePlayer != null) {
            livePlayer.stopTalk();
            livePlayer.stopPlay();
            intelbrasView.setVisibility(GONE);
            livePlayer.release();
            livePlayer = null;
        }
    }

    public void updatePlayback(boolean started, boolean volume) {
        // On the tutk path, audio starts only when both arguments are false and a stream is
        // active, and any other combination stops it. The livePlayer path ignores both arguments.
        if (this.tutkConnection != null) {
            this.tutkConnection.stopTalk();
            if (!started && !volume && this.isStreamingActive())
                tutkConnection.startAudio();
            else
                tutkConnection.stopAudio();
        }
        else if (livePlayer != null) livePlayer.setSoundEnabled(false);
    }

    public void releaseAll() {
        // RenderScript objects are freed even when no camera was bound, but the ExoPlayer and the
        // MediaPlayer are only released after bindCamera has run.
        this.stopSeekTimer();
        if (this.blurScript != null) {
            this.blurScript.destroy();
            this.blurScript = null;
        }
        if (this.renderScript != null) {
            this.renderScript.destroy();
            this.renderScript = null;
        }

        if (this.player == null)
            return;

        this.resetPlayer();
        this.player.release();
        this.releaseMediaPlayer();
    }

    public void resetPlayer() {
        // Clears streaming, empties and drops concatSource, stops ExoPlayer with a reset, and
        // cancels every queued uiHandler callback; callers set their new flags after this.
        this.streaming = false;

        if (this.concatSource != null && this.concatSource.getSize() > 0) {
            for (int i = 0; i < this.concatSource.getSize(); i++) {
                this.concatSource.removeMediaSource(i);
            }
        }

        this.concatSource = null;
        if (this.player != null) {
            this.player.stop(true);
            this.player.setPlayWhenReady(false);
        }

        this.stopProgressUpdates();
    }

    public boolean disconnectTutk() {
        // Only marks the client as disconnected; returns false when there is no connection or no
        // client.
        if (this.getTutkConnection() != null && this.getTutkConnection().getClient() != null) {
            this.getTutkConnection().getClient().setConnected(false);

            return true;
        }

        return false;
    }

    // region controller
    private void startProgressUpdates() {
        // Clears queued callbacks, then posts a tick that reschedules itself. For non-streaming
        // sources, each tick in which the player is READY with playWhenReady true clears
        // suppressEvents and reports duration and position. The period is 500 ms divided by
        // getSpeedVideo(), e.g. 250 ms at 2x.
        if (uiHandler == null) return;
        stopProgressUpdates();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!streaming) {
                    if (player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady()) {
                        suppressEvents = false;
                        eventListener.onProgress(player.getDuration(), player.getCurrentPosition());
                    }
                }
                uiHandler.postDelayed(this, 500 / getSpeedVideo());
            }
        });
    }

    private void stopProgressUpdates() {
        // Removes every item queued on uiHandler, not just the tick; the auto-hide runnables in
        // animateControls go through the view's own postDelayed and are unaffected.
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
    }

    public void setTitleText(String cameraTitle) {
        // Does not change cameraTitleView; it only preloads cameraTitle through WhiteLabelUtils
        // with the camera's getZoomHelper().
        if (this.cameraInfo != null && this.cameraInfo.getZoomHelper() != null) {
            WhiteLabelUtils.preloadFile(this.cameraInfo.getZoomHelper(), cameraTitle);
        }
    }

    public void setStatusBtnVolume(boolean enabled) {
        this.volumeButton.setBackgroundResource(enabled ? com.ellaren.global.R.drawable.ic_volume : com.ellaren.global.R.drawable.ic_volume_off);
        // volumeOn is what startTutkStream, liveMessageHandler and volumeClickListener read later;
        // ExoPlayer volume is set to 1 or 0 to match.
        this.volumeOn = enabled;
        if (player != null)
            this.player.setVolume(enabled ? 1.f : 0.f);
    }

    public void setVisibilityBtnVolume(boolean visible) {
        // Stays hidden for every brand but ZOWEE, whatever visible says.
        this.volumeButton.setVisibility(this.cameraInfo.getBrand() == CameraConfig.CameraBrand.ZOWEE && visible ? View.VISIBLE : View.GONE);
    }

    public void setVisibilitySpeedVideo(boolean visible) {
        this.speedSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Resets zoom before the new content shows. Only DEFAULT cameras call setPlayWhenReady(true)
     * here.
     */
    public void showLoadedState() {
        if (overlayController != null) overlayController.reset();
        if (cameraInfo.getBrand() == CameraConfig.CameraBrand.DEFAULT) {
            player.setPlayWhenReady(true);
        }

        this.cameraOffLayout.setVisibility(GONE);
        this.loadingSpinner.setVisibility(GONE);
        this.retryCountView.setVisibility(GONE);
        this.tryAgainErrorView.setVisibility(GONE);
        this.tutkMonitor.setVisibility(GONE);
        this.intelbrasView.setVisibility(GONE);

        // Restarting the tick resumes progress reporting and lets suppressEvents be cleared.
        this.startProgressUpdates();
    }

    /**
     * Toggles the bar with a 250 ms fade. For VIDEO cameras, showing the controls pauses playback
     * and hiding them resumes it, with suppressEvents set so onPlayerStateChanged ignores the resulting state
     * change. GONE is set only when the fade-out ends, so a call made during a fade-out still sees
     * the bar as visible.
     */
    private void animateControls() {
        boolean videoCamera = cameraInfo != null && cameraInfo.getBrand().equals(CameraConfig.CameraBrand.VIDEO);
        if(playerControls.getVisibility() == View.GONE) {
            if(videoCamera && player.getPlayWhenReady()) {
                suppressEvents = true;
                setPlayingState(false);
            }
            playerControls.animate().alpha(1.0f).setDuration(250)
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            playerControls.setVisibility(View.VISIBLE);
                            // Flipped and VIDEO cameras keep the bar until the next toggle; others
                            // hide it after 3000 ms, but only if it is still visible then.
                            if(cameraInfo.getFlipped() || videoCamera) return;

                            postDelayed(new Runnable() {
                                public void run() {
                                    if(playerControls.getVisibility() == View.VISIBLE)
                                        animateControls();
                                }
                            }, 3000L);
                        }
                    });
        }
        else {
            if(videoCamera && !player.getPlayWhenReady()) {
                suppressEvents = true;
                setPlayingState(true);
            }
            playerControls.animate().alpha(0.0f).setDuration(250)
                    .setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            playerControls.setVisibility(View.GONE);
                        }
                    });
        }
    }

    private void updatePositionLabel(boolean force) {
        // Unless forced, the label updates only while the seek bar is shown and playback is
        // requested. Seek bar max and progress take the duration and position in milliseconds,
        // cast to int.
        if((positionSeekBar.getVisibility() != View.VISIBLE || !player.getPlayWhenReady()) && !force)
            return;
        int duration = (int)this.player.getDuration();
        int position = (int)this.player.getCurrentPosition();
        positionSeekBar.setMax(duration);
        positionSeekBar.setProgress(position);
        Date value;
        // AUTO_TIMELAPSE devices map the position through timelineInfo.lookupValue. Others add the
        // position to getTimestamp(), so a timestamp of 1,000,000 ms and a position of 5,000 ms
        // give 1,005,000 ms, formatted as dd/MM/yyyy HH:mm:ss.
        if(cameraInfo != null && !Utils.validateStringEmpty(cameraInfo.getDevice().getRenewalDate()) &&
                cameraInfo.getDevice().getRenewalDate().equals(CameraConfig.RecordMode.AUTO_TIMELAPSE.toString())) {
            // Returning here leaves the seek bar updated but the text unchanged.
            if(timelineInfo == null)
                return;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timelineInfo.lookupValue(getCurrentPosition()));
            value = calendar.getTime();
        }
        else
            value = new Date(cameraInfo.getTimestamp() + position);

        if(value != null)
            positionText.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(value));
    }

    private void startSeekTimer() {
        // Only runs while the seek bar is visible and no timer exists. Each tick fires on the
        // timer's own thread and posts to the view, because updatePositionLabel touches views; the
        // first tick is immediate, then every 1000 ms.
        if(positionSeekBar.getVisibility() != View.VISIBLE)
            return;
        if(positionTimer != null)
            return;
        // The seek listener is attached here rather than in initViews, so drags only seek once
        // playback has shown the bar.
        positionSeekBar.setOnSeekBarChangeListener(seekBarListener);
        try {
            TimerTask timerTask = new TimerTask() {
                public void run() {
                    post(new Runnable() {
                        public void run() {
                            updatePositionLabel(false);
                        }
                    });
                }
            };

            this.positionTimer = new Timer();
            this.positionTimer.scheduleAtFixedRate(timerTask, 0L, 1000L);
        }
        catch(Exception ex) {
            if(!timerFailed) {
                timerFailed = true;
            }
        }
    }

    public void stopSeekTimer() {
        // Nulling the field after cancel and purge lets a later startSeekTimer schedule a new
        // timer.
        if(this.positionTimer == null)
            return;
        try {
            this.positionTimer.cancel();
            this.positionTimer.purge();
            this.positionTimer = null;
        }
        catch(Exception ignored) {}
    }

    private void setPlayingState(boolean status) {
        // For true: if the pause button is shown and playback has reached the end, it rewinds
        // first. A streaming camera whose device is not active then restarts the live MediaPlayer
        // from liveUrl, but only if the MediaPlayer was released; every other case resumes
        // ExoPlayer.
        if(status) {
            if (pauseButton != null && pauseButton.getVisibility() == VISIBLE) {
                // E.g. a duration of 60000 and a position of 60000 seek to 0; seekTo also sets
                // seeking for the next READY.
                if (getDuration() > 0 && getCurrentPosition() >= getDuration())
                    seekTo(0);
                pauseButton.setBackgroundResource(com.ellaren.global.R.drawable.ic_pause);
            }
            if (isStreamingActive() && !cameraInfo.getDevice().isActive()) {
                if (mediaPlayer == null) {
                    try {
                        while (releasing)
                            Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    this.setSourceFromLiveStream(liveUrl);
                }
            }
            else
                player.setPlayWhenReady(true);
        }
        else {
            // For false, ExoPlayer is paused and any MediaPlayer is released rather than paused,
            // so resuming rebuilds it from liveUrl.
            if(player != null)
                player.setPlayWhenReady(false);
            if (mediaPlayer != null) releaseMediaPlayer();
            if(pauseButton != null && pauseButton.getVisibility() == VISIBLE)
                pauseButton.setBackgroundResource(com.ellaren.global.R.drawable.ic_play);
        }
        if(eventListener != null)
            eventListener.setLoading(status);
    }

    //endregion
    //region ExoPlayer.EventListener

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { }

    /**
     * Speed changes made through setPlayBackParameters are not read back; the view keeps
     * playbackSpeed itself.
     */
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { }

    @Override
    public void onRepeatModeChanged(int reason) { }

    @Override
    public void onShuffleModeEnabledChanged(boolean value) { }

    /**
     * Reports player.getCurrentWindowIndex() to setRotation only when it differs from the last recorded value.
     */
    @Override
    public void onPositionDiscontinuity(int reason) {
        // E.g. with 0 recorded, moving into a second clip appended by setProgressiveUrl gives
        // index 1, which is recorded and reported once; later discontinuities inside that clip
        // report nothing.
        if(lastPlaybackState != player.getCurrentWindowIndex()) {
            lastPlaybackState = player.getCurrentWindowIndex();
            eventListener.setRotation(player.getCurrentWindowIndex());
        }
    }

    /**
     * Errors are forwarded only while player.getPlayWhenReady() is true.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if(this.player.getPlayWhenReady())
            this.eventListener.onData(error);
    }

    /**
     * Maps ExoPlayer states to PlayerListener calls, each passing streaming. While suppressEvents
     * is set every state is dropped, READY included, so sourcePending and seeking stay set until a
     * later unsuppressed READY.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (suppressEvents)
            return;

        switch (playbackState) {
            case Player.STATE_BUFFERING:
            case Player.STATE_IDLE:
                // BUFFERING and IDLE are not told apart; both report setSpeakerOn.
                eventListener.setSpeakerOn(streaming);
                break;
            case Player.STATE_READY: {
                // A new source takes priority over a pending seek, so a seek made before the first
                // READY stays pending.
                if (sourcePending) {
                    sourcePending = false;
                    eventListener.setFullScreen(streaming);
                } else if (seeking && !playWhenReady) {
                    seeking = false;
                    eventListener.onPrepared();
                } else if (seeking && cameraInfo.getBrand() == CameraConfig.CameraBrand.VIDEO)
                    seeking = false;

                // While playing, ExoPlayer's view replaces the preview and the MediaPlayer view,
                // the seek bar, text and pause button appear only for VIDEO cameras, and the label
                // timer starts. When paused, the bar and text hide and the timer stops.
                if(playWhenReady) {
                    int visibility = cameraInfo.getBrand() == CameraConfig.CameraBrand.VIDEO ? VISIBLE : GONE;
                    previewImage.setVisibility(GONE);
                    playerView.setVisibility(VISIBLE);
                    mediaTextureView.setVisibility(GONE);
                    positionSeekBar.setVisibility(visibility);
                    positionText.setVisibility(visibility);
                    eventListener.setMute(streaming);
                    pauseButton.setVisibility(visibility);
                    startSeekTimer();
                }
                else {
                    positionSeekBar.setVisibility(GONE);
                    positionText.setVisibility(GONE);
                    eventListener.setSpeakerOn(streaming);
                    stopSeekTimer();
                }
                break;
            }
            case Player.STATE_ENDED: {
                // For VIDEO cameras this toggles the bar; from a hidden bar with playWhenReady
                // still true it also pauses through setPlayingState(false).
                if (this.cameraInfo != null && cameraInfo.getBrand() == CameraConfig.CameraBrand.VIDEO)
                    animateControls();
                eventListener.onAspectChanged(streaming, true);
                break;
            }
        }
    }
    //endregion

    private void startMediaPlayback() {

        // The surface is attached only if the texture already exists; the listeners set here
        // decide what happens once prepareAsync finishes.
        if (videoSurface != null)
            mediaPlayer.setSurface(videoSurface);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                previewImage.setVisibility(GONE);
                playerView.setVisibility(GONE);
                positionSeekBar.setVisibility(GONE);
                positionText.setVisibility(GONE);
                pauseButton.setVisibility(GONE);
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();
                // A stream reporting no video size is treated as a failure and shows the error
                // view instead of playing.
                if (videoHeight > 0 && videoWidth > 0) {
                    mediaPlaying = true;
                    mp.start();
                    eventListener.setFullScreen(streaming);
                    startSeekTimer();
                    eventListener.setMute(streaming);
                }
                else {
                    showError();
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The what and extra codes are not passed on. Returning false leaves the error
                // unhandled, so MediaPlayer goes on to its completion callback, and none is set
                // here.
                eventListener.onData(new Exception());
                return false;
            }
        });
    }

    // region Events

    public Handler liveMessageHandler = new Handler() {
        // Runs on the thread that constructed the view and handles status messages posted by
        // livePlayer.
        @Override
        public void handleMessage(final Message message) {
            switch (message.what) {
                case 102: {
                    // Ignored once stopLiveStream has cleared livePlayer.
                    if (livePlayer == null) break;
                    showCameraState();
                    livePlayer.startTalk();
                    // Reapplies the stored started and volumeOn; on this path that passes false to
                    // setSoundEnabled.
                    updatePlayback(started, volumeOn);
                    break;
                }
                case 103: {
                    int errorCode = ((PlayerError) message.obj).code;

                    if (eventListener != null)
                        eventListener.onStarted();

                    // Tears the player down, so the next startLiveStream creates a fresh one.
                    stopLiveStream();
                    break;
                }
                case 134: {
                    try {
                        String[] dateTime = ((String) message.obj).split(":");

                        Integer hours, minutes;
                        hours = Integer.parseInt(dateTime[0]);
                        minutes = Integer.parseInt(dateTime[1]);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Attached to tryAgainErrorView and cameraOffLayout, but initViews later replaces the layout's
     * click listener, so only the error text triggers setPlaying.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            eventListener.setPlaying(streaming);
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            eventListener.onFirstFrame();
        }
    };

    private View.OnClickListener fullScreenClickListener = new View.OnClickListener() {
        // Flips fullScreen locally and resets the zoom; leaving full screen calls onRelease,
        // entering calls onStopPlayback.
        public void onClick(View v) {
            fullScreen = !fullScreen;
            if (overlayController != null) {
                overlayController.reset();
            }
            if(!fullScreen) {
                eventListener.onRelease();
                fullScreenButton.setBackgroundResource(com.ellaren.global.R.drawable.ic_fullscreen);
            }
            else {
                eventListener.onStopPlayback();
                fullScreenButton.setBackgroundResource(com.ellaren.global.R.drawable.ic_fullscreen_exit);
            }
        }
    };

    private AdapterView.OnItemSelectedListener speedSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // Looks the label up in speedOptions, so "2x" gives 2.0, then applies it to ExoPlayer
            // with the current pitch kept.
            if (parent != null && speedOptions != null) {
                String selectedValue = parent.getItemAtPosition(position).toString();
                playbackSpeed = speedOptions.get(selectedValue);
            }

            setPlayBackParameters(playbackSpeed);
            eventListener.onSeekComplete();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            eventListener.onSeekComplete();
        }

    };

    private View.OnClickListener pauseClickListener = new View.OnClickListener() {
        // Pausing and resuming VIDEO playback happen through animateControls, which toggles the
        // bar and the player together.
        @Override
        public void onClick(View v) {
            animateControls();
        }
    };

    private View.OnClickListener timelineClickListener = new View.OnClickListener() {
        // Pauses with suppressEvents set, then asks the listener to seek to
        // timelineInfo.getCurrentValue(); setTimelineInfo must have run first.
        @Override
        public void onClick(View v) {
            if (timelineButton.getVisibility() == VISIBLE) {
                suppressEvents = true;
                setPlayingState(false);
                eventListener.seekTo(timelineInfo.getCurrentValue());
            }
        }
    };

    private View.OnClickListener volumeClickListener = new View.OnClickListener() {
        // Only requests the opposite of volumeOn through setLooping; volumeOn itself changes only
        // in setStatusBtnVolume.
        @Override
        public void onClick(View v) {
            if (volumeButton.isEnabled())
                eventListener.setLooping(!volumeOn);
        }
    };

    private View.OnClickListener configClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            eventListener.onCompletion();
        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            eventListener.onPausePlayback();
        }
    };

    private View.OnClickListener tutkClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            animateControls();
        }
    };

    /**
     * Feeds each touch to both zoom helpers and the tap detector, and returns true so the touched
     * view keeps receiving the whole gesture.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (overlayController != null) overlayController.onTouch(v, event);
            if (frameRenderer != null) frameRenderer.onTouch(v, event);

            gestureDetector.onTouchEvent(event);
            return true;
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The event given here is the tap's down event, so onReset fires on every confirmed
            // single tap when a listener is set.
            if (e.getAction() == MotionEvent.ACTION_DOWN && eventListener != null) {
                eventListener.onReset();
            }

            if (cameraInfo != null && !cameraInfo.getFlipped()) {
                animateControls();
            }
            return super.onSingleTapConfirmed(e);
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user drags seek. Progress is in milliseconds because updatePositionLabel set
            // the max to the duration, and suppressEvents hides the resulting states until the
            // tick clears it.
            if (fromUser && player != null) {
                suppressEvents = true;
                seekTo(progress);
            }
        }
    };

    /**
     * Installed by setSourceFromLiveStream and removed by releaseMediaPlayer.
     */
    TextureView.SurfaceTextureListener surfaceTextureListener
            = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Any earlier Surface is released before the new texture is wrapped.
            if (videoSurface != null)
                videoSurface.release();
            videoSurface = new Surface(surface);
            // Runs playback setup when a MediaPlayer is already waiting for a surface.
            if (mediaPlayer != null) {
                startMediaPlayback();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (videoSurface != null) {
                videoSurface.release();
                videoSurface = null;
            }
            // Returning true lets the TextureView release the SurfaceTexture itself once the
            // Surface wrapping it has been released here.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    // endregion

    private void initViews(Context context) {
        // Looks up the child views and attaches their listeners, prepares the blur script with
        // radius 4, and fills the speed spinner with 0.5x, 1x and 2x.
        inflate(context, com.ellaren.global.R.layout.ellaren_player, this);
        this.container = (RelativeLayout) findViewById(com.ellaren.global.R.id.container);
        this.playerView = (PlayerView) findViewById(com.ellaren.global.R.id.playerView);
        this.previewImage = (ImageView) findViewById(com.ellaren.global.R.id.videoPreview);
        this.cameraOffLayout = (RelativeLayout) findViewById(com.ellaren.global.R.id.cameraOffOrOffline);
        this.loadingSpinner = findViewById(com.ellaren.global.R.id.loadingSpinner);
        this.tryAgainErrorView = (TextView) findViewById(com.ellaren.global.R.id.tryAgainError);
        this.tutkMonitor = (Monitor) findViewById(com.ellaren.global.R.id.tutkPlayer);
        this.alertTimerText = (TextView) findViewById(com.ellaren.global.R.id.txtAlertTimer);
        this.retryCountView = findViewById(com.ellaren.global.R.id.txt_count_try_connection);

        this.intelbrasView = findViewById(com.ellaren.global.R.id.intelbras_player);
        this.mediaTextureView = findViewById(com.ellaren.global.R.id.media_player_view);

        this.playerControls = (RelativeLayout) findViewById(com.ellaren.global.R.id.playerControls);
        this.backButton = (ImageButton) this.playerControls.findViewById(com.ellaren.global.R.id.backBtn);
        this.fullScreenButton = (ImageButton) this.playerControls.findViewById(com.ellaren.global.R.id.fullScreenBtn);
        this.configButton = (ImageButton) this.playerControls.findViewById(com.ellaren.global.R.id.configButton);
        this.cameraTitleView = (TextView) this.playerControls.findViewById(com.ellaren.global.R.id.cameraTitle);
        this.shareButton = (ImageView) this.playerControls.findViewById(com.ellaren.global.R.id.share_camera);
        this.volumeButton = (ImageButton) this.playerControls.findViewById(com.ellaren.global.R.id.volume_btn);
        this.speedSpinner = (Spinner) this.playerControls.findViewById(com.ellaren.global.R.id.txt_speed_video);
        this.timelineButton = (Button) this.playerControls.findViewById(com.ellaren.global.R.id.btn_see_timeline);
        this.pauseButton = (ImageButton) this.playerControls.findViewById(com.ellaren.global.R.id.btn_pause);
        this.positionSeekBar = (SeekBar) this.playerControls.findViewById(com.ellaren.global.R.id.seekbar_video_position);
        this.positionText = (TextView) this.findViewById(com.ellaren.global.R.id.display_video_position);

        this.gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);

        this.container.setOnClickListener(null);
        // Touches on the container, intelbrasView and mediaTextureView all go through
        // touchListener, so zoom and taps work on each path.
        this.container.setOnTouchListener(touchListener);
        this.intelbrasView.setOnTouchListener(touchListener);
        this.mediaTextureView.setOnTouchListener(touchListener);

        this.tutkMonitor.setOnClickListener(tutkClickListener);
        this.tryAgainErrorView.setOnClickListener(retryClickListener);
        this.cameraOffLayout.setOnClickListener(retryClickListener);
        this.backButton.setOnClickListener(backClickListener);
        this.fullScreenButton.setOnClickListener(fullScreenClickListener);
        this.configButton.setOnClickListener(configClickListener);
        this.shareButton.setOnClickListener(shareClickListener);
        this.volumeButton.setOnClickListener(volumeClickListener);
        this.timelineButton.setOnClickListener(timelineClickListener);
        this.pauseButton.setOnClickListener(pauseClickListener);

        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blurScript.setRadius(4.0f);

        addSpeedOption("0.5x", 0.5);
        addSpeedOption("1x", 1.0);
        addSpeedOption("2x", 2.0);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, speedLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        this.speedSpinner.setAdapter(adapter);
        // Index 1 is "1x", and it is selected before the listener is attached.
        this.speedSpinner.setSelection(1);
        this.speedSpinner.setOnItemSelectedListener(speedSelectedListener);

        // Replaces the retryClickListener set above: tapping the off layout toggles the control
        // bar for non-flipped cameras.
        this.cameraOffLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cameraInfo != null) {
                    if (!cameraInfo.getFlipped()) {
                        animateControls();
                    }
                }
            }
        });
    }

    private void releaseMediaPlayer() {
        // Callbacks are detached before stop and release so that no late prepare or error event
        // reaches this view. releasing brackets the work for the waits in setSourceFromLiveStream
        // and setPlayingState.
        if (this.mediaPlayer == null)
            return;

        releasing = true;
        mediaPlaying = false;
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaTextureView.setSurfaceTextureListener(null);
        mediaTextureView.setVisibility(GONE);
        mediaTextureView.refreshDrawableState();
        mediaPlayer = null;
        releasing = false;
    }

    private void setPlayBackParameters(double velocity) {
        // Changes only the speed, keeping the current pitch; ignored before bindCamera.
        if (this.player != null) {
            PlaybackParameters param = new PlaybackParameters((float) velocity, this.player.getPlaybackParameters().pitch);
            this.player.setPlaybackParameters(param);
        }
    }

    private Bitmap blurImage(Bitmap bitmap) {
        // Downscales to 20%, so 1000x500 becomes 200x100, then blurs into a copy and returns that
        // smaller bitmap. The downscaled input is always recycled, and any exception returns null.
        Bitmap smallBitmap = null;
        Bitmap outputBitmap = null;

        try {
            float scaleFactor = 0.2f;
            smallBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scaleFactor), Math.round(bitmap.getHeight() * scaleFactor), false);
            outputBitmap = Bitmap.createBitmap(smallBitmap);

            // Recreates the script objects if releaseAll destroyed them.
            if (renderScript == null) {
                renderScript = RenderScript.create(getContext());
                blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                blurScript.setRadius(4.0f);
            }

            Allocation tmpIn = Allocation.createFromBitmap(renderScript, smallBitmap);
            Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);

            // Set input for blurring script
            blurScript.setInput(tmpIn);

            // execute blurring script
            blurScript.forEach(tmpOut);

            tmpOut.copyTo(outputBitmap);

        } catch (Exception e) {
            return null;
        } finally {
            if (smallBitmap != null && !smallBitmap.isRecycled())
                smallBitmap.recycle();
        }

        return outputBitmap;
    }

    private void addSpeedOption(String label, double velocity) {
        // Map and list are updated together so the spinner's labels always have a speed.
        this.speedOptions.put(label, velocity);
        this.speedLabels.add(label);
    }

    private void showOnlyStatus(boolean status) {
        // Hides every content view and the spinner, then shows cameraOffLayout only when status is
        // true.
        this.previewImage.setVisibility(GONE);
        this.playerView.setVisibility(GONE);
        this.loadingSpinner.setVisibility(GONE);
        this.retryCountView.setVisibility(GONE);
        this.tryAgainErrorView.setVisibility(GONE);
        this.tutkMonitor.setVisibility(GONE);
        this.intelbrasView.setVisibility(GONE);
        this.mediaTextureView.setVisibility(GONE);

        this.cameraOffLayout.setVisibility(status ? VISIBLE : GONE);
    }

    public void showCameraState() {
        // Hides the common views, then shows tutkMonitor for ZOWEE or intelbrasView for
        // INTELBRAS_IC3; for other brands, or with no device, those two views keep their current
        // visibility.
        this.playerView.setVisibility(GONE);
        this.cameraOffLayout.setVisibility(GONE);
        this.previewImage.setVisibility(GONE);
        this.loadingSpinner.setVisibility(GONE);
        this.tryAgainErrorView.setVisibility(GONE);
        this.retryCountView.setVisibility(GONE);
        this.mediaTextureView.setVisibility(GONE);

        if (this.cameraInfo != null && this.cameraInfo.getDevice() != null) {

            if (cameraInfo.getBrand() == CameraConfig.CameraBrand.ZOWEE) {

                this.intelbrasView.setVisibility(View.GONE);
                this.tutkMonitor.setVisibility(VISIBLE);
            } else if (cameraInfo.getBrand() == CameraConfig.CameraBrand.INTELBRAS_IC3) {

                this.tutkMonitor.setVisibility(View.GONE);
                this.intelbrasView.setVisibility(View.VISIBLE);
            }
        }
    }
}
