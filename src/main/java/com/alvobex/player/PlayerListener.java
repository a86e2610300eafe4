/*
 * Declares the events a video player reports: lifecycle steps such as prepared, started, first
 * frame, buffering, seek complete, completion, reset and release, progress as a position and a
 * duration, and setters that mirror play, mute, loop, loading, speaker, recording, fullscreen and
 * rotation state.
 */
package com.alvobex.player;

/**
 * Callback for video player events
 */
public interface PlayerListener {

    void onStopPlayback();
    void onProgress(long pos, long duration);
    void seekTo(long pos);
    void onRelease();
    void onAspectChanged(boolean landscape, boolean fullScreen);
    void onReset();
    void setFullScreen(boolean fullScreen);
    void onFirstFrame();
    void onData(Object data);
    void onBuffering();
    void onSeekComplete();
    void onPrepared();
    void onPausePlayback();
    void onStarted();
    void setPlaying(boolean playing);
    void onCompletion();
    void setRecording(boolean active);
    void setMute(boolean mute);
    void setLooping(boolean looping);
    void setLoading(boolean loading);
    void setSpeakerOn(boolean enableSpeaker);
    void setRotation(int degree);
}
