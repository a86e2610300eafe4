/*
 * Holds one camera view's settings as mutable fields with plain getters and setters, none of which
 * check or react to the values they store. The constructor turns autoRefresh and autoPlay on and
 * sets a default url. Every other flag starts false, the object fields start null and the
 * timestamp starts at 0. PreviewPreloadTask reads the device through getDevice when it builds
 * preview file names, so the device must be set before that task runs.
 */
package com.alvobex.controller;

import app.styles.ImageLoader;
import app.subscription.Subscription;
import app.subscription.SubscriptionRecord;

public class CameraConfig {

    /**
     * Set to a fixed default by the constructor and then replaced by setUrl exactly as given, with
     * no null check.
     */
    private String url;
    /**
     * Null until setBrand is called, so getBrand can return null rather than DEFAULT.
     */
    private CameraConfig.CameraBrand brand;
    private boolean dualStream;
    private boolean enabled;
    private boolean muted;
    private boolean autoRefresh;
    private boolean nightMode;
    private boolean motionAlert;
    private boolean autoPlay;
    private boolean ptz;
    private boolean fisheye;
    private boolean hasAudio;
    private boolean landscape;
    private boolean audioOn;
    private boolean flipped;
    private boolean mirrored;
    private boolean grid;
    private ImageLoader zoomHelper;
    /**
     * A raw long; this class enforces no unit or range, and it starts at 0.
     */
    private long timestamp;
    private SubscriptionRecord gestureHandler;

    private boolean showControls;
    private boolean loop;
    private boolean liveView;
    private boolean fullScreen;
    private boolean timelapse;
    /**
     * PreviewPreloadTask calls getName on this for every record without thumbnails, so it must be
     * non-null before that task meets such a record.
     */
    private Subscription device;
    private boolean passwordCheckEnabled;
    private boolean alertVisible;
    private boolean alertDisabled;
    private boolean chatVisible;
    private boolean chatDisabled;

    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setLiveView(boolean liveView) {
        this.liveView = liveView;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * autoRefresh and autoPlay become true; grid, landscape and muted are written as false, which
     * matches their field defaults. A caller that wants auto refresh or auto play off must clear
     * them with their setters.
     */
    public CameraConfig() {
        this.url = "https://camera.example";
        this.autoRefresh = true;
        this.autoPlay = true;
        this.grid = false;
        this.landscape = false;
        this.muted = false;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDualStream(boolean dualStream) {
        this.dualStream = dualStream;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setMotionAlert(boolean motionAlert) {
        this.motionAlert = motionAlert;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setPtz(boolean ptz) {
        this.ptz = ptz;
    }

    public void setFisheye(boolean fisheye) {
        this.fisheye = fisheye;
    }

    public void setAudioOn(boolean audioOn) {
        this.audioOn = audioOn;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setGrid(boolean grid) {
        this.grid = grid;
    }

    /**
     * Only the reference is stored, so getZoomHelper returns the same ImageLoader object the
     * caller passed in.
     */
    public void setZoomHelper(ImageLoader zoomHelper) {
        this.zoomHelper = zoomHelper;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setBrand(CameraConfig.CameraBrand brand) {
        this.brand = brand;
    }

    public void setGestureHandler(SubscriptionRecord gestureHandler) {
        this.gestureHandler = gestureHandler;
    }

    public Subscription getDevice() {
        return device;
    }

    public String getUrl() {
        return url;
    }

    public ImageLoader getZoomHelper() {
        return zoomHelper;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public CameraConfig.CameraBrand getBrand() {
        return brand;
    }

    public boolean getMuted() {
        return muted;
    }

    public boolean getTimelapse() {
        return timelapse;
    }

    public boolean getShowControls() {
        return showControls;
    }

    public boolean getLoop() {
        return loop;
    }

    public boolean getLiveView() {
        return liveView;
    }

    public boolean getFullScreen() {
        return fullScreen;
    }

    public boolean getLandscape() {
        return landscape;
    }


    public boolean getDualStream() {
        return dualStream;
    }

    public boolean getAutoRefresh() {
        return autoRefresh;
    }

    public boolean getNightMode() {
        return nightMode;
    }

    public boolean getMotionAlert() {
        return motionAlert;
    }


    public boolean getAutoPlay() {
        return autoPlay;
    }

    public boolean getPtz() {
        return ptz;
    }

    public boolean getFisheye() {
        return fisheye;
    }

    public boolean getFlipped() {
        return flipped;
    }

    public boolean getGrid() {
        return grid;
    }

    public boolean getHasAudio() {
        return hasAudio;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * PreviewPreloadTask reads getDevice for each record, so replacing the device changes the
     * names built for records it handles afterwards.
     */
    public void setDevice(Subscription device) {
        this.device = device;
    }

    public void setTimelapse(boolean timelapse) {
        this.timelapse = timelapse;
    }

    /**
     * The password, alert and chat flags from here on use is-prefixed getters instead of the get
     * prefix used above, and all of them start false.
     */
    public boolean isPasswordCheckEnabled() {
        return passwordCheckEnabled;
    }

    public void setPasswordCheckEnabled(boolean passwordCheckEnabled) {
        this.passwordCheckEnabled = passwordCheckEnabled;
    }

    public boolean isAlertVisible() {
        return alertVisible;
    }

    public void setAlertVisible(boolean alertVisible) {
        this.alertVisible = alertVisible;
    }

    public boolean isAlertDisabled() {
        return alertDisabled;
    }

    public void setAlertDisabled(boolean alertDisabled) {
        this.alertDisabled = alertDisabled;
    }

    public boolean isChatVisible() {
        return chatVisible;
    }

    public void setChatVisible(boolean chatVisible) {
        this.chatVisible = chatVisible;
    }

    public boolean isChatDisabled() {
        return chatDisabled;
    }

    public void setChatDisabled(boolean chatDisabled) {
        this.chatDisabled = chatDisabled;
    }

    /**
     * Nested enum with two recording modes, a user-started one and an automatic timelapse.
     */
    public enum RecordMode {
        USER_RECORD, AUTO_TIMELAPSE
    }

    /**
     * Values stored through setBrand. DEFAULT is only the first constant and is never assigned
     * automatically.
     */
    public enum CameraBrand {
        DEFAULT, ZOWEE, VIDEO, INTELBRAS_IC3, HIKVISION
    }
}
