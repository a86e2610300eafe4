/*
 * Gives empty bodies to 12 of PlayerListener's 22 methods, so a subclass overrides only the ones
 * it needs. The other ten stay abstract and every concrete subclass must implement them: seekTo,
 * onAspectChanged, onReset, onBuffering, onSeekComplete, onPausePlayback, onStarted, onCompletion,
 * setLooping and setLoading.
 */
package com.alvobex.player;

/**
 * Abstract adapter for player callback
 */
public abstract class PlayerListenerAdapter implements PlayerListener {
    @Override
    public void onPrepared() {

    }

    @Override
    public void onData(Object data) {

    }

    @Override
    public void setMute(boolean mute) {

    }

    @Override
    public void onStopPlayback() {

    }

    @Override
    public void onProgress(long pos, long duration) {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void setFullScreen(boolean fullScreen) {

    }

    @Override
    public void onFirstFrame() {

    }

    @Override
    public void setRecording(boolean active) {

    }

    @Override
    public void setRotation(int degree) {

    }

    @Override
    public void setPlaying(boolean playing) {

    }

    @Override
    public void setSpeakerOn(boolean enableSpeaker) {

    }
}
